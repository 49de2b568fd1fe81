/*
 * Pairs an image with a layer number. TileSet and DefaultTileSetFactory match tiles on this image
 * id and layer.
 */
package com.quatetix.mscope.imaging.slides.physical;

public class PhysicalSegment {
    private final PhysicalImage image;
    private final int layer;

    public PhysicalSegment(PhysicalImage image, int layer) {
        this.image = image;
        this.layer = layer;
    }

    public PhysicalImage getImage() {
        return image;
    }

    public int getLayer() {
        return layer;
    }
}
