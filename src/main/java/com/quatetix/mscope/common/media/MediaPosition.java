package com.quatetix.mscope.common.media;

import java.awt.Point;

/**
 * A window in full-resolution media pixels.
 */
public class MediaPosition {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public MediaPosition(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static MediaPosition of(Point center, MediaExtent range) {
        return new MediaPosition(center.x - range.getWidth() / 2, center.y - range.getHeight() / 2,
                range.getWidth(), range.getHeight());
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The part of the window inside (0, 0)-(bounds); empty when none is.
     */
    public MediaPosition clampTo(MediaExtent bounds) {
        int left = Math.max(x, 0);
        int top = Math.max(y, 0);
        int right = Math.min(x + width, bounds.getWidth());
        int bottom = Math.min(y + height, bounds.getHeight());
        return new MediaPosition(left, top, Math.max(right - left, 0), Math.max(bottom - top, 0));
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    /**
     * The window as seen at factor times the zoom: same centre, width and height divided by the
     * factor, clamped to the bounds.
     */
    public MediaPosition scale(double factor, MediaExtent bounds) {
        Point center = new Point(x + width / 2, y + height / 2);
        return of(center, new MediaExtent((int) Math.ceil(width / factor), (int) Math.ceil(height / factor)))
                .clampTo(bounds);
    }

    public boolean matches(MediaPosition other) {
        return other != null && x == other.x && y == other.y && width == other.width && height == other.height;
    }

    @Override
    public String toString() {
        return "[" + x + "," + y + " " + width + "x" + height + "]";
    }
}
