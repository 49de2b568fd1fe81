/*
 * Runs the test HTTP server as a separate java process for one test class and stops it afterwards,
 * handing out URLs on its port. before() takes a free port, launches the source file relative to
 * the working directory, then polls until the port accepts connections.
 */
package support;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.rules.ExternalResource;

/**
 * Runs stubs/ImageServer.java on a free loopback port for the tests of one class.
 */
public class StubServer extends ExternalResource {
    private Process process;
    private int port;

    @Override
    protected void before() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, "stubs/ImageServer.java", String.valueOf(port)).inheritIO().start();
        // Up to 302 connection tries with 100 ms sleeps, about 30 seconds, but a process that has
        // died ends the wait at once with the last IOException.
        for (int attempt = 0; ; attempt++) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (IOException e) {
                if (attempt > 300 || !process.isAlive()) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Override
    protected void after() {
        process.destroy();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }
}
