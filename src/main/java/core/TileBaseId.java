/*
 * Immutable value made only through of, compared field by field and hashed from all three ints.
 */
package core;

/**
 * The image, layer and resolution level a tile belongs to.
 */
public class TileBaseId {
    private final int object;
    private final int layer;
    private final int resolution;

    private TileBaseId(int object, int layer, int resolution) {
        this.object = object;
        this.layer = layer;
        this.resolution = resolution;
    }

    public static TileBaseId of(int object, int layer, int resolution) {
        return new TileBaseId(object, layer, resolution);
    }

    public int getObject() {
        return object;
    }

    public int getLayer() {
        return layer;
    }

    public int getResolution() {
        return resolution;
    }

    @Override
    public boolean equals(Object o) {
        // Also false for null, since instanceof is false there.
        if (!(o instanceof TileBaseId)) {
            return false;
        }
        TileBaseId that = (TileBaseId) o;
        return object == that.object && layer == that.layer && resolution == that.resolution;
    }

    @Override
    public int hashCode() {
        // Base-31 combining: of(1, 0, 2) hashes to (31 + 0) * 31 + 2 = 963; large values wrap
        // around without error.
        return (object * 31 + layer) * 31 + resolution;
    }
}
