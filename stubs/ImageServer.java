/*
 * Stand-in for the image server and the configuration server that the viewer and EhpClient talk
 * to; it is not the real server. Run from the project's root: java stubs/ImageServer.java PORT
 * It listens on 127.0.0.1 only.
 *
 * GET or HEAD /config?id=REF    stubs/config/REF.properties, or 404
 * GET /iip?tile=o:l:r:x:y       one PNG tile, headers absX and absY
 * GET /iip?tiles=...            several tiles in one multipart body, boundary "abracadabra"
 *
 * The slide is synthetic: image 1, layer 0, 4096 x 4096 pixels, levels 0 to 4, 256-pixel tiles.
 * A pixel's colour is computed from its full-resolution position.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ImageServer {
    static final int TILE = 256;
    static final int SIZE = 4096;
    static final int LEVELS = 5;
    static final String BOUNDARY = "abracadabra";

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/config", ImageServer::config);
        server.createContext("/iip", ImageServer::tiles);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Image and configuration server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> parameters = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                parameters.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }

    static void config(HttpExchange exchange) throws IOException {
        String id = query(exchange).get("id");
        Path file = Path.of("stubs", "config", id + ".properties");
        if (id == null || !Files.isRegularFile(file)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        send(exchange, 200, Files.readAllBytes(file));
    }

    static void tiles(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = query(exchange);
        try {
            if (parameters.containsKey("tile")) {
                int[] tile = new int[5];
                String[] parts = parameters.get("tile").split(":");
                for (int i = 0; i < 5; i++) {
                    tile[i] = Integer.parseInt(parts[i]);
                }
                byte[] png = draw(tile);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.getResponseHeaders().set("absX", String.valueOf(absolute(tile[3], tile[2])));
                exchange.getResponseHeaders().set("absY", String.valueOf(absolute(tile[4], tile[2])));
                send(exchange, 200, png);
            } else if (parameters.containsKey("tiles")) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int[] tile : parseTiles(parameters.get("tiles"))) {
                    byte[] png = draw(tile);
                    body.write(("--" + BOUNDARY + "\r\nContent-Type: text/plain\r\n\r\n"
                            + "image=" + tile[0] + "\r\nlayer=" + tile[1] + "\r\nzlevel=" + tile[2]
                            + "\r\nx=" + tile[3] + "\r\ny=" + tile[4]
                            + "\r\nabsX=" + absolute(tile[3], tile[2]) + "\r\nabsY=" + absolute(tile[4], tile[2])
                            + "\r\n--" + BOUNDARY + "\r\nContent-Type: image/png\r\nContent-Length: " + png.length
                            + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    body.write(png);
                    body.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                }
                body.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.US_ASCII));
                exchange.getResponseHeaders().set("Content-Type", "multipart/mixed; boundary=" + BOUNDARY);
                send(exchange, 200, body.toByteArray());
            } else {
                send(exchange, 400, new byte[0]);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            send(exchange, 404, new byte[0]);
        }
    }

    /**
     * Reads "o:l:r:x:y," items and the short "x:y," repeats, where an empty part repeats the
     * previous value.
     */
    static List<int[]> parseTiles(String value) {
        List<int[]> tiles = new ArrayList<>();
        int[] previous = new int[5];
        for (String item : value.split(",")) {
            String[] parts = item.split(":", -1);
            int[] tile = previous.clone();
            int offset = parts.length == 5 ? 0 : 3;
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].isEmpty()) {
                    tile[offset + i] = Integer.parseInt(parts[i]);
                }
            }
            tiles.add(tile);
            previous = tile;
        }
        return tiles;
    }

    static int absolute(int tileIndex, int level) {
        return tileIndex * TILE << level;
    }

    /**
     * Draws tile {object, layer, level, x, y}; an unknown tile throws IllegalArgumentException.
     */
    static byte[] draw(int[] tile) throws IOException {
        int level = tile[2];
        if (tile[0] != 1 || tile[1] != 0 || level < 0 || level >= LEVELS
                || tile[3] < 0 || tile[4] < 0 || absolute(tile[3], level) >= SIZE || absolute(tile[4], level) >= SIZE) {
            throw new IllegalArgumentException("No such tile");
        }
        BufferedImage image = new BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_RGB);
        for (int py = 0; py < TILE; py++) {
            for (int px = 0; px < TILE; px++) {
                int x = absolute(tile[3], level) + (px << level);
                int y = absolute(tile[4], level) + (py << level);
                int checker = ((x / 512 + y / 512) % 2) * 160;
                image.setRGB(px, py, (x * 255 / SIZE) << 16 | (y * 255 / SIZE) << 8 | checker);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }
}
