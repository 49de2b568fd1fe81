package com.quatetix.mscope.imaging.util;

/**
 * The tile edge, the same at every level.
 */
public class TileLayout {
    public int getTileSize() {
        return 256;
    }
}
