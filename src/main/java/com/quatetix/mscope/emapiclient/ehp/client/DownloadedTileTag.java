package com.quatetix.mscope.emapiclient.ehp.client;

/**
 * A tile tag with the tile's top-left corner in full-resolution media pixels.
 */
class DownloadedTileTag extends TileTag {
  private final int absX;
  private final int absY;

  public DownloadedTileTag(int absX, int absY, TileTag tag) {
    super(tag.getTileId(), tag.getSegment());
    this.absX = absX;
    this.absY = absY;
  }

  public int getAbsX() {
    return absX;
  }

  public int getAbsY() {
    return absY;
  }
}
