/*
 * Accepts a tile id only when the wrapped tile set does not contain it, so ids in that set are
 * rejected.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import core.Filter;
import core.TileId;

import com.quatetix.mscope.imaging.tile.sets.TileSet;

class CacheEvictionGuard extends Filter<TileId> {
  private final TileSet tileSetFilter;

  CacheEvictionGuard(TileSet tileSetFilter) {
    this.tileSetFilter = tileSetFilter;
  }

  @Override
  public boolean accept(TileId tileId) {
    return !tileSetFilter.contains(tileId);
  }
}
