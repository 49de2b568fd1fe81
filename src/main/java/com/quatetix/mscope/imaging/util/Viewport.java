/*
 * A fixed width and height in screen pixels. DefaultTileSetFactory compares them with the window
 * shifted by each level.
 */
package com.quatetix.mscope.imaging.util;

/**
 * The display area in screen pixels.
 */
public class Viewport {
    private final int width;
    private final int height;

    public Viewport(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
