/*
 * Pairs a tile id with its decoded image, both fixed at construction; the top-left corner is set
 * separately after construction and reads 0, 0 until then.
 */
package core;

import java.awt.image.BufferedImage;

/**
 * A decoded tile and its top-left corner in full-resolution media pixels.
 */
public class CachedTile {
    private final TileId tileId;
    private final BufferedImage image;
    private int absX;
    private int absY;

    public CachedTile(TileId tileId, BufferedImage image) {
        this.tileId = tileId;
        this.image = image;
    }

    public TileId getTileId() {
        return tileId;
    }

    public BufferedImage getImage() {
        return image;
    }

    public int getAbsX() {
        return absX;
    }

    public void setAbsX(int absX) {
        this.absX = absX;
    }

    public int getAbsY() {
        return absY;
    }

    public void setAbsY(int absY) {
        this.absY = absY;
    }
}
