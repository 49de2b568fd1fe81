/*
 * The client library's example: builds a view position on the stub slide, downloads its tiles and
 * prints them. Start stubs/ImageServer.java first, then:
 *   java -cp target/slide-viewer-1.0.0.jar examples/EhpClientExample.java http://127.0.0.1:PORT/iip single|multi
 */
import com.quatetix.mscope.common.cache.Cache;
import com.quatetix.mscope.common.media.MediaExtent;
import com.quatetix.mscope.emapiclient.ehp.client.EhpClient;
import com.quatetix.mscope.imaging.slides.physical.PhysicalImage;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSegment;
import com.quatetix.mscope.imaging.tile.sets.SegmentTileSet;
import com.quatetix.mscope.imaging.tile.sets.TileSet;
import com.quatetix.mscope.imaging.util.Viewport;

import core.CachedTile;
import core.ConnectionPolicy;
import core.Layer;
import core.LayerSegment;
import core.PositionRequirement;
import core.Resolution;
import core.ResolutionLevel;
import core.TileId;
import core.ViewPosition;

import java.awt.Point;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class EhpClientExample {
    /**
     * args[0] is the server base URL. args[1] equal to "single" passes true as the client's last
     * constructor argument, and any other value passes false.
     */
    public static void main(String[] args) throws Exception {
        // The stub slide: image 1, layer 0, 4096 x 4096 pixels, levels 0 to 4.
        List<LayerSegment> segments = new ArrayList<>();
        for (int level = 0; level < 5; level++) {
            segments.add(new LayerSegment(new PhysicalSegment(new PhysicalImage(1), 0),
                    new Resolution(new ResolutionLevel(level))));
        }
        Layer layer = new Layer(new MediaExtent(4096, 4096), segments);

        Cache<TileId, CachedTile> cache = new Cache<>();
        // Failures are only printed and do not stop the program. This cache is the one polled
        // below for the downloaded tiles.
        EhpClient client = new EhpClient(new URL(args[0]), cache,
                failure -> System.err.println("Download failed: " + failure),
                () -> 1000L,
                new ConnectionPolicy(5000), new ConnectionPolicy(10000),
                "single".equals(args[1]));

        JPanel display = new JPanel();
        display.setSize(800, 600);
        // The centre (2048, 2048) is the middle of the 4096 x 4096 layer, so the requested window
        // starts well inside its bounds.
        PositionRequirement requirement = new PositionRequirement(layer, new Point(2048, 2048), 0.5, display);
        ViewPosition position = client.buildPosition(requirement, new Viewport(800, 600), true);
        client.showPosition(position);

        List<TileId> tileIds = new ArrayList<>();
        // Both the primary and the fallback tile sets are collected, so the wait below covers the
        // tiles of both.
        for (TileSet tileSet : List.of(position.getPrimaryTileSet(), position.getFallbackTileSet())) {
            for (SegmentTileSet segment : tileSet.getSegments()) {
                tileIds.addAll(segment.getTileIds());
            }
        }
        // Polls every 50 ms until every listed tile is in the cache or 20 seconds pass. After the
        // deadline the loop simply ends, and tiles still absent are printed as missing.
        long deadline = System.currentTimeMillis() + 20000;
        while (!tileIds.stream().allMatch(cache::contains) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        for (TileId tileId : tileIds) {
            CachedTile tile = cache.get(tileId);
            System.out.println(tile == null ? tileId + " missing" : tileId + " " + tile.getImage().getWidth() + "x"
                    + tile.getImage().getHeight() + " absX=" + tile.getAbsX() + " absY=" + tile.getAbsY());
        }
    }
}
