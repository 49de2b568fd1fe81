package com.quatetix.mscope.emapiclient.ehp.client;

import core.CachedTile;
import core.TileId;

import com.quatetix.mscope.common.cache.Cache;
import com.quatetix.mscope.imaging.tile.sets.TileSet;

/**
 * A tile is required while the held tile set contains it and the cache does not.
 */
class TileRequirementFilter {
  private final Cache<TileId, CachedTile> cache;
  private volatile TileSet tileSet = TileSet.EMPTY;

  public TileRequirementFilter(Cache<TileId, CachedTile> cache) {
    this.cache = cache;
  }

  public void setTileSet(TileSet tileSet) {
    this.tileSet = tileSet;
  }

  public void reset() {
    tileSet = TileSet.EMPTY;
  }

  public boolean isRequired(TileTag tag) {
    return tileSet.contains(tag.getTileId()) && !cache.contains(tag.getTileId());
  }
}
