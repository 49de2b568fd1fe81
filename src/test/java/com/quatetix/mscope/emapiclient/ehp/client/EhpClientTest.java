/*
 * Tests EhpClient and its download helpers against a stub HTTP server, using one 4096 x 4096 slide
 * with five resolution levels. Helpers build an 800 x 600 display at zoom 0.5 around a centre and
 * collect a tile set's ids in segment order. The tests check the computed windows and tile sets,
 * that showPosition fills the cache in multipart and single-tile mode, the compact multi-tile URL,
 * the multipart parser's stop conditions and the priorities a tile gets from the requirement
 * filter and the cache.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import support.StubServer;

import core.CachedTile;
import core.ConnectionPolicy;
import core.Layer;
import core.LayerSegment;
import core.PositionRequirement;
import core.Resolution;
import core.ResolutionLevel;
import core.SimpleValueHolder;
import core.TaggedBytes;
import core.TileBaseId;
import core.TileCoordinate;
import core.TileId;
import core.ViewPosition;

import com.quatetix.mscope.common.cache.Cache;
import com.quatetix.mscope.common.execution.Executable;
import com.quatetix.mscope.common.execution.Executable.Priority;
import com.quatetix.mscope.common.media.MediaExtent;
import com.quatetix.mscope.common.media.MediaPosition;
import com.quatetix.mscope.imaging.download.incremental.IncrementalStreamParser.PartReader;
import com.quatetix.mscope.imaging.slides.physical.PhysicalImage;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSegment;
import com.quatetix.mscope.imaging.tile.sets.SegmentTileSet;
import com.quatetix.mscope.imaging.tile.sets.TileSet;
import com.quatetix.mscope.imaging.util.Viewport;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

import org.junit.ClassRule;
import org.junit.Test;

import static org.junit.Assert.*;

public class EhpClientTest {
  @ClassRule
  public static final StubServer server = new StubServer();
  private static final ConnectionPolicy POLICY = new ConnectionPolicy(5000);
  private static final Viewport VIEWPORT = new Viewport(800, 600);
  /** The stub's slide: image 1, layer 0, 4096 x 4096, levels 0 to 4. */
  private static final Layer LAYER = slide();

  private static Layer slide() {
    List<LayerSegment> segments = new ArrayList<>();
    // Segment i holds level i, so getSegments().get(1) is level 1.
    for (int level = 0; level < 5; level++) {
      segments.add(new LayerSegment(new PhysicalSegment(new PhysicalImage(1), 0), new Resolution(new ResolutionLevel(level))));
    }
    return new Layer(new MediaExtent(4096, 4096), segments);
  }

  /** An 800 x 600 display at zoom 0.5 shows 1600 x 1200 media pixels. */
  private static ViewPosition position(EhpClient client, int x, int y, boolean fallbackAllowed) {
    JPanel display = new JPanel();
    display.setSize(800, 600);
    return client.buildPosition(new PositionRequirement(LAYER, new Point(x, y), 0.5, display), VIEWPORT, fallbackAllowed);
  }

  private static EhpClient client(Cache<TileId, CachedTile> cache, List<Throwable> failures, boolean singleTile) throws Exception {
    return new EhpClient(new URL(server.url("/iip")), cache, failures::add, () -> 0L, POLICY, POLICY, singleTile);
  }

  private static List<TileId> tiles(TileSet tileSet) {
    List<TileId> ids = new ArrayList<>();
    for (SegmentTileSet segment : tileSet.getSegments()) {
      ids.addAll(segment.getTileIds());
    }
    return ids;
  }

  private static TileId tile(int resolution, int x, int y) {
    return new TileId(TileBaseId.of(1, 0, resolution), new TileCoordinate(x, y));
  }

  @Test
  public void buildsTheWindowAndTileSetsOfAPosition() throws Exception {
    EhpClient client = client(new Cache<>(), new ArrayList<>(), false);

    ViewPosition exact = position(client, 2048, 2048, false);
    // The corner is the centre minus half the 1600 x 1200 extent: 2048 - 800 = 1248 across, 2048 -
    // 600 = 1448 down.
    assertTrue(exact.getMediaPosition().matches(new MediaPosition(1248, 1448, 1600, 1200)));
    assertSame(exact.getPrimaryTileSet(), exact.getFallbackTileSet());
    // Level 1 is the coarsest with a media pixel for each of the 800 x 600 viewport's pixels.
    List<TileId> primary = tiles(exact.getPrimaryTileSet());
    // A level-1 tile spans 256 << 1 = 512 media pixels, so x 1248 to 2847 touches columns 2 to 5
    // and y 1448 to 2647 rows 2 to 5: 4 x 4 tiles.
    assertEquals(16, primary.size());
    assertEquals(tile(1, 2, 2), primary.get(0));
    assertEquals(tile(1, 5, 5), primary.get(15));

    ViewPosition withFallback = position(client, 2048, 2048, true);
    // The fallback window is 2.5 times the extent, 4000 x 3000, so its corner is 2048 - 2000 = 48
    // and 2048 - 1500 = 548.
    assertTrue(withFallback.getFallbackMediaPosition().matches(new MediaPosition(48, 548, 4000, 3000)));
    List<TileId> fallback = tiles(withFallback.getFallbackTileSet());
    // At level 2 a tile spans 1024 pixels; 48 to 4047 and 548 to 3547 each touch tiles 0 to 3,
    // again 16 in all.
    assertEquals(16, fallback.size());
    assertEquals(2, fallback.get(0).getBaseId().getResolution());
    // Though its own segments list level-2 tiles, the fallback set's contains answers true for
    // every primary tile.
    for (TileId id : primary) {
      assertTrue(id.toString(), withFallback.getFallbackTileSet().contains(id));
    }
    assertFalse(withFallback.getFallbackTileSet().contains(tile(1, 0, 0)));

    // Near the corner the window is clamped to the slide; wholly outside it is empty.
    assertTrue(position(client, 100, 100, true).getMediaPosition().matches(new MediaPosition(0, 0, 900, 700)));
    // At -5000 the window would run from -5800 to -4200 across, wholly left of 0, so the primary
    // set is the shared EMPTY constant.
    assertSame(TileSet.EMPTY, position(client, -5000, -5000, true).getPrimaryTileSet());
  }

  @Test
  public void showPositionDownloadsEveryTileInOneMultipartRequest() throws Exception {
    assertShowPositionCachesEveryTile(false);
  }

  @Test
  public void showPositionDownloadsEveryTileOneRequestATile() throws Exception {
    assertShowPositionCachesEveryTile(true);
  }

  private void assertShowPositionCachesEveryTile(boolean singleTile) throws Exception {
    Cache<TileId, CachedTile> cache = new Cache<>();
    // Synchronized because failures may be added by download threads while the loop below reads
    // the list.
    List<Throwable> failures = Collections.synchronizedList(new ArrayList<>());
    EhpClient client = client(cache, failures, singleTile);
    ViewPosition position = position(client, 2048, 2048, true);
    client.showPosition(position);

    List<TileId> ids = tiles(position.getPrimaryTileSet());
    ids.addAll(tiles(position.getFallbackTileSet()));
    long deadline = System.currentTimeMillis() + 30000;
    // Polls every 50 ms until all tiles are cached, a failure arrives or 30 s pass, so a hang ends
    // as a failed assertion rather than a stuck test.
    while (!ids.stream().allMatch(cache::contains) && failures.isEmpty() && System.currentTimeMillis() < deadline) {
      Thread.sleep(50);
    }
    assertEquals(Collections.emptyList(), failures);
    for (TileId id : ids) {
      CachedTile tile = cache.get(id);
      assertNotNull(id.toString(), tile);
      assertEquals(256, tile.getImage().getWidth());
      // The corner is x * 256 shifted left by the level: tile 1:0:2:3:1 gives 768 << 2 = 3072.
      assertEquals(id.getX() * 256 << id.getBaseId().getResolution(), tile.getAbsX());
      assertEquals(id.getY() * 256 << id.getBaseId().getResolution(), tile.getAbsY());
    }
  }

  @Test
  public void multiTileUrlShortensRepeatedValues() throws Exception {
    Set<TileTag> tags = new LinkedHashSet<>();
    for (TileId id : List.of(tile(2, 4, 5), tile(2, 6, 5), tile(2, 6, 7), tile(3, 0, 0))) {
      tags.add(new TileTag(id, null));
    }
    MultiTileTaggedURLProvider provider = new MultiTileTaggedURLProvider(new URL("http://localhost/iip"));
    URL url = provider.createUrl(new MultiTileRequest(tags, null)).getUrl();
    // Within one base id only x:y follow, and a value equal to the previous tile's is left empty:
    // 6: keeps y 5 and :7 keeps x 6; the first tile and the level-3 one are written whole, and
    // each ends with a comma.
    assertEquals("tiles=" + URLEncoder.encode("1:0:2:4:5,6:,:7,1:0:3:0:0,", StandardCharsets.UTF_8), url.getQuery());
    assertNull(provider.createUrl(new MultiTileRequest(Collections.emptySet(), null)));
    // Requests for other tiles differ, with a position or without.
    assertNotEquals(new MultiTileRequest(tags, null), new MultiTileRequest(Collections.emptySet(), null));
  }

  private static String part(String imageType, int x) {
    // A text part gives image, layer, zlevel, x, y and the corner; absX is x * 512, the level-1
    // tile span, so x 2 gives 1024; a 4-byte body follows in a part of the given type.
    return "--abracadabra\r\nContent-Type: text/plain\r\n\r\nimage=1\r\nlayer=0\r\nzlevel=1\r\nx=" + x + "\r\ny=3\r\n"
        + "absX=" + x * 512 + "\r\nabsY=1536\r\n--abracadabra\r\nContent-Type: " + imageType
        + "\r\nContent-Length: 4\r\n\r\nPNG!\r\n";
  }

  @Test(timeout = 10000)
  public void multipartParserReadsEachPartAndEndsOnASupersededRequestOrABadBody() throws Exception {
    ViewPosition position = position(client(new Cache<>(), new ArrayList<>(), false), 2048, 2048, false);
    MultiTileRequest request = new MultiTileRequest(new LinkedHashSet<>(), position);
    SimpleValueHolder<MultiTileRequest> current = new SimpleValueHolder<>();
    current.set(request);
    TileDownloadProgressTracker tracker = new TileDownloadProgressTracker();
    // The parser is given the holder, so a request no longer held there reads as superseded.
    MultiTileDownloadParser parser = new MultiTileDownloadParser(current, tracker);

    String body = part("image/png", 2) + part("image/png", 3) + "--abracadabra--\r\n";
    PartReader<TaggedBytes<DownloadedTileTag>> reader = parser.createReader(stream(body), request);
    TaggedBytes<DownloadedTileTag> first = reader.readNext();
    assertEquals(tile(1, 2, 3), first.getTag().getTileId());
    assertSame(LAYER.getSegments().get(1), first.getTag().getSegment());
    assertEquals(1024, first.getTag().getAbsX());
    assertEquals(1536, first.getTag().getAbsY());
    assertEquals("PNG!", new String(first.getBytes(), StandardCharsets.US_ASCII));
    assertTrue(tracker.isTracked(tile(1, 2, 3)));
    assertEquals(tile(1, 3, 3), reader.readNext().getTag().getTileId());
    assertNull(reader.readNext());

    // A part of a non-image type ends reading at once.
    assertNull(parser.createReader(stream(part("text/html", 2)), request).readNext());
    // Sixty characters cut the text part inside its layer line.
    assertNull(parser.createReader(stream(part("image/png", 2).substring(0, 60)), request).readNext());
    // Dropping only the final CRLF after the image bytes is also enough to end reading with null.
    assertNull(parser.createReader(stream(part("image/png", 2).substring(0, part("image/png", 2).length() - 2)), request).readNext());
    // The holder now has another request, so the old one is superseded and even the full body
    // yields nothing.
    current.set(new MultiTileRequest(new LinkedHashSet<>(), null));
    assertNull(parser.createReader(stream(body), request).readNext());
  }

  private static ByteArrayInputStream stream(String body) {
    return new ByteArrayInputStream(body.getBytes(StandardCharsets.US_ASCII));
  }

  @Test
  public void aTileIsRequiredWhileTheFilterHoldsItAndTheCacheDoesNot() throws Exception {
    Cache<TileId, CachedTile> cache = new Cache<>();
    TileRequirementFilter filter = new TileRequirementFilter(cache);
    ViewPosition position = position(client(cache, new ArrayList<>(), true), 2048, 2048, true);
    TileTag tag = new TileTag(tile(1, 2, 2), LAYER.getSegments().get(1));
    TaggedBytes<DownloadedTileTag> response = new TaggedBytes<>(new byte[0], new DownloadedTileTag(1024, 1024, tag));
    TilePriorityProvider<TileTag> responses = new TilePriorityProvider<>(filter);
    List<Executable> requests = new ArrayList<>();
    // The configurer only records each executable, so its priority can be asked directly.
    new SingleTileDownloader(new URL(server.url("/iip")), cache, filter, failure -> { }, POLICY, POLICY)
        .submitAll(List.of(tag), (request, e) -> requests.add(e));
    Executable request = requests.get(0);

    // Tile 1:0:1:2:2 is the first primary tile, which the fallback set contains.
    filter.setTileSet(position.getFallbackTileSet());
    assertEquals(Priority.HIGH_PRIORITY, request.getPriority());
    assertEquals(Priority.HIGH_PRIORITY, responses.responsePriority(response));

    // Once reset, the request is obsolete, while a response still rates LOW rather than OBSOLETE.
    filter.reset();
    assertEquals(Priority.OBSOLETE, request.getPriority());
    assertEquals(Priority.LOW_PRIORITY, responses.responsePriority(response));

    filter.setTileSet(position.getFallbackTileSet());
    // A cached tile is obsolete both to fetch and, asked with a null response, to deliver.
    cache.put(tag.getTileId(), new CachedTile(tag.getTileId(), null));
    assertEquals(Priority.OBSOLETE, request.getPriority());
    assertEquals(Priority.OBSOLETE, responses.responsePriority(null));

    // The eviction guard keeps the tiles of the set it holds.
    CacheEvictionGuard guard = new CacheEvictionGuard(position.getFallbackTileSet());
    assertFalse(guard.accept(tag.getTileId()));
    assertTrue(guard.accept(tile(1, 0, 0)));
  }
}
