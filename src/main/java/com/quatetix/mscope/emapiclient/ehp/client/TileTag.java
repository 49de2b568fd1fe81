package com.quatetix.mscope.emapiclient.ehp.client;

import core.LayerSegment;
import core.TileId;

/**
 * A tile and the layer segment it belongs to; equal when the tile ids are.
 */
class TileTag {
  private final TileId tileId;
  private final LayerSegment segment;

  public TileTag(TileId tileId, LayerSegment segment) {
    this.tileId = tileId;
    this.segment = segment;
  }

  public TileId getTileId() {
    return tileId;
  }

  public LayerSegment getSegment() {
    return segment;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TileTag && tileId.equals(((TileTag) o).tileId);
  }

  @Override
  public int hashCode() {
    return tileId.hashCode();
  }

  @Override
  public String toString() {
    return tileId.toString();
  }
}
