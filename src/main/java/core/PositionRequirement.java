package core;

import java.awt.Component;
import java.awt.Point;

/**
 * What a display asks to see: a layer, a centre in full-resolution media pixels and a zoom in
 * display pixels per media pixel.
 */
public class PositionRequirement {
    private final Layer layer;
    private final Point center;
    private final double zoom;
    private final Component display;

    public PositionRequirement(Layer layer, Point center, double zoom, Component display) {
        this.layer = layer;
        this.center = center;
        this.zoom = zoom;
        this.display = display;
    }

    public Layer getLayer() {
        return layer;
    }

    public Point getCenter() {
        return center;
    }

    public double getZoom() {
        return zoom;
    }

    public Component getDisplay() {
        return display;
    }
}
