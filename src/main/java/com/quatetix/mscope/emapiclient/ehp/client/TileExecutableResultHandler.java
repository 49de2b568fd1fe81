/*
 * Decodes downloaded bytes using the tag's physical segment and stores the image with absX and
 * absY in the tile cache. It untracks the tile only when a tracker was given: MultiTileDownloader
 * passes one, while SingleTileDownloader relies on its state listener.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import core.CachedTile;
import core.ImageDecoder;
import core.ImageHints;
import core.TaggedResult;
import core.TileId;

import com.quatetix.mscope.common.cache.Cache;
import com.quatetix.mscope.common.execution.ResultHandler;

import java.awt.image.BufferedImage;

class TileExecutableResultHandler implements ResultHandler {
  private final Cache<TileId, CachedTile> tileCache;
  private final TileDownloadProgressTracker progressTracker;

  public TileExecutableResultHandler(Cache<TileId, CachedTile> tileCache) {
    this.tileCache = tileCache;
    this.progressTracker = null;
  }

  public TileExecutableResultHandler(Cache<TileId, CachedTile> tileCache, TileDownloadProgressTracker progressTracker) {
    this.tileCache = tileCache;
    this.progressTracker = progressTracker;
  }

  public void handleResult(TaggedResult<DownloadedTileTag> result) {
    if (result != null) {
      DownloadedTileTag responseTag = result.getTag();
      TileId tileId = responseTag.getTileId();
      BufferedImage image = ImageDecoder.decode(result.getBytes(),
                                                              responseTag.getSegment().getPhysicalSegment(),
                                                              ImageHints.DEFAULT);
      CachedTile tile = new CachedTile(tileId, image);
      // absX and absY are -1 when the response did not carry them.
      tile.setAbsX(responseTag.getAbsX());
      tile.setAbsY(responseTag.getAbsY());
      tileCache.put(tileId, tile);
      if (progressTracker != null) {
        progressTracker.untrack(tileId);
      }
    }
  }

  @Override
  public void handle(Object object) {
    // Anything handed here that is not a TaggedResult fails the cast with a ClassCastException.
    handleResult((TaggedResult<DownloadedTileTag>) object);
  }
}
