package com.quatetix.mscope.emapiclient.ehp.client;

import core.CachedTile;
import core.ConnectionPolicy;
import core.MediaRangeCalculator;
import core.PositionRequirement;
import core.TileId;
import core.ValueSource;
import core.ViewPosition;

import com.quatetix.mscope.common.cache.Cache;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.media.MediaExtent;
import com.quatetix.mscope.common.media.MediaPosition;
import com.quatetix.mscope.imaging.tile.sets.TileSet;
import com.quatetix.mscope.imaging.util.DefaultTileSetFactory;
import com.quatetix.mscope.imaging.util.TileLayout;
import com.quatetix.mscope.imaging.util.TileSetFactory;
import com.quatetix.mscope.imaging.util.Viewport;

import java.net.URL;

/**
 * Hands each position to one downloader, chosen once in the constructor and kept for the client's
 * lifetime.
 */
public class EhpClient {
  private final ValueSource<Long> cacheSizeSource;
  private final TileRequirementFilter requirementFilter;
  private final TileDownloader downloader;
  private final TileSetFactory tileSetFactory;

  public EhpClient(URL iipServerUrl,
                   Cache<TileId, CachedTile> imageCache,
                   FailureHandler failureHandler,
                   ValueSource<Long> cacheSizeSource,
                   ConnectionPolicy connectPolicy,
                   ConnectionPolicy readPolicy,
                   boolean singleTile) {
    this.cacheSizeSource = cacheSizeSource;
    // The same filter goes to the downloader's priority provider, so showPosition changes how
    // pending downloads are ranked.
    requirementFilter = new TileRequirementFilter(imageCache);
    tileSetFactory = new DefaultTileSetFactory(new TileLayout());

    // Single mode sends one request per tile. Otherwise all missing tiles of a position go in one
    // multipart request.
    if (singleTile) {
      downloader = new SingleTileDownloader(iipServerUrl, imageCache, requirementFilter, failureHandler, connectPolicy, readPolicy);
    } else {
      downloader = new MultiTileDownloader(iipServerUrl, imageCache, requirementFilter, failureHandler, connectPolicy, readPolicy);
    }
  }

  public void reset() {
    requirementFilter.reset();
  }

  /**
   * Build a position for the given requirement. Fallback tiles are only
   * prepared when allowed and the cache size value is not negative.
   * @param requirement the requirement position
   * @param viewport viewport dimensions
   * @param fallbackAllowed whether or not a fallback tile set should be prepared
   * @return a new ViewPosition
   */
  public ViewPosition buildPosition(PositionRequirement requirement,
                                    Viewport viewport,
                                    boolean fallbackAllowed) {
    // The cache size is read again on every call. A negative value turns off fallback preparation.
    return resolvePosition(requirement,
                           viewport,
                           fallbackAllowed,
                           cacheSizeSource.get(),
                           tileSetFactory);
  }

  /**
   * Static, and uses only its arguments. Callers can compute a position without a client by
   * passing their own factory and entry count.
   */
  public static ViewPosition resolvePosition(PositionRequirement requirement,
                                             Viewport viewport,
                                             boolean fallbackAllowed,
                                             long cacheEntryCount,
                                             TileSetFactory tileSetFactory) {
    /*
     * The media range is taken from the requirement and limited to the
     * media of the requirement's layer.
     */
    MediaExtent j2kLayerMedia = requirement.getLayer().getMediaExtent();
    MediaExtent mediaRange =
        MediaRangeCalculator.calculate(requirement.getZoom(),
                                       requirement.getDisplay().getSize()).clampTo(j2kLayerMedia);

    /*
     * Position media derived from the requirement's center and the media
     * range. It cannot be bigger than the layer media.
     */
    MediaPosition mediaWindow =
        MediaPosition.of(requirement.getCenter(),
                         mediaRange).clampTo(j2kLayerMedia);

    // An empty window gives the shared TileSet.EMPTY as both tile sets. The window is also used as
    // the fallback media position.
    if (mediaWindow.isEmpty()) {
      return new ViewPosition(requirement,
                              mediaWindow,
                              mediaWindow,
                              TileSet.EMPTY,
                              TileSet.EMPTY,
                              viewport);
    } else {
      TileSet exactTileSet =
          tileSetFactory.create(requirement.getLayer(),
                                mediaWindow, viewport);

      // Both tile set arguments get the same instance here. The downloaders compare them by
      // reference so these tiles are collected only once.
      if (!fallbackAllowed || cacheEntryCount < 0) {
        return new ViewPosition(requirement,
                                mediaWindow,
                                mediaWindow,
                                exactTileSet,
                                exactTileSet,
                                viewport);
      } else {
        // The fallback tile set covers a scaled-down copy of the media window.
        MediaPosition fallbackMediaPosition =
            mediaWindow.scale(0.4, j2kLayerMedia);
        TileSet fallbackTileSet =
            tileSetFactory.create(requirement.getLayer(),
                                  fallbackMediaPosition,
                                  viewport);
        return new ViewPosition(requirement,
                                mediaWindow,
                                fallbackMediaPosition,
                                exactTileSet,
                                fallbackTileSet,
                                viewport);

      }
    }
  }

  /**
   * Trigger a download of the tiles contained in the given position.
   * Downloaded tiles are stored in the image cache.
   * @param position a ViewPosition, typically computed by way of a call to #buildPosition
   */
  public void showPosition(ViewPosition position) {
    TileSet primaryTileSet = position.getPrimaryTileSet();
    TileSet fallbackTileSet = position.getFallbackTileSet();
    // The filter must hold the new fallback set before download starts, because priorities
    // computed during the download consult it.
    requirementFilter.setTileSet(fallbackTileSet);

    downloader.download(primaryTileSet,
                        fallbackTileSet,
                        position);
  }

}
