/*
 * Identifies a tile by its base id and coordinate; equals and hashCode agree with compareTo, so it
 * works as a key in hashed and sorted collections alike.
 */
package core;

/**
 * Ordered by object, layer, resolution, x and y.
 */
public class TileId implements Comparable<TileId> {
    private final TileBaseId baseId;
    private final TileCoordinate coordinate;

    public TileId(TileBaseId baseId, TileCoordinate coordinate) {
        this.baseId = baseId;
        this.coordinate = coordinate;
    }

    public TileBaseId getBaseId() {
        return baseId;
    }

    public int getX() {
        return coordinate.getX();
    }

    public int getY() {
        return coordinate.getY();
    }

    @Override
    public int compareTo(TileId o) {
        int c = Integer.compare(baseId.getObject(), o.baseId.getObject());
        c = c != 0 ? c : Integer.compare(baseId.getLayer(), o.baseId.getLayer());
        c = c != 0 ? c : Integer.compare(baseId.getResolution(), o.baseId.getResolution());
        c = c != 0 ? c : Integer.compare(getX(), o.getX());
        // For example 1:0:1:5:0 sorts before 1:0:2:0:0 because resolution is compared before x.
        return c != 0 ? c : Integer.compare(getY(), o.getY());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TileId && compareTo((TileId) o) == 0;
    }

    @Override
    public int hashCode() {
        // Tile 1:0:1:2:3 hashes to (962 * 31 + 2) * 31 + 3 = 924547, with 962 from its base id.
        return (baseId.hashCode() * 31 + getX()) * 31 + getY();
    }

    @Override
    public String toString() {
        return baseId.getObject() + ":" + baseId.getLayer() + ":" + baseId.getResolution() + ":" + getX() + ":" + getY();
    }
}
