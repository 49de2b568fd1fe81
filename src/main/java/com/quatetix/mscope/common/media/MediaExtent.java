package com.quatetix.mscope.common.media;

/**
 * A width and height in media pixels.
 */
public class MediaExtent {
    private final int width;
    private final int height;

    public MediaExtent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * No larger than the other extent in either dimension.
     */
    public MediaExtent clampTo(MediaExtent bounds) {
        return new MediaExtent(Math.min(width, bounds.width), Math.min(height, bounds.height));
    }
}
