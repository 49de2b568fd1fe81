/*
 * Holds a position requirement together with the media window and tile set to show, a fallback
 * window and tile set, and the viewport. All fields are fixed at construction; the layer is not
 * stored again but read from the requirement.
 */
package core;

import com.quatetix.mscope.common.media.MediaPosition;
import com.quatetix.mscope.imaging.tile.sets.TileSet;
import com.quatetix.mscope.imaging.util.Viewport;

public class ViewPosition {
    private final PositionRequirement requirement;
    private final MediaPosition mediaPosition;
    private final MediaPosition fallbackMediaPosition;
    private final TileSet primaryTileSet;
    private final TileSet fallbackTileSet;
    private final Viewport viewport;

    /**
     * Nothing is checked here: the primary and fallback sets may be the same object, as they are
     * when no fallback is allowed.
     */
    public ViewPosition(PositionRequirement requirement, MediaPosition mediaPosition, MediaPosition fallbackMediaPosition,
                        TileSet primaryTileSet, TileSet fallbackTileSet, Viewport viewport) {
        this.requirement = requirement;
        this.mediaPosition = mediaPosition;
        this.fallbackMediaPosition = fallbackMediaPosition;
        this.primaryTileSet = primaryTileSet;
        this.fallbackTileSet = fallbackTileSet;
        this.viewport = viewport;
    }

    public TileSet getPrimaryTileSet() {
        return primaryTileSet;
    }

    public TileSet getFallbackTileSet() {
        return fallbackTileSet;
    }

    public MediaPosition getMediaPosition() {
        return mediaPosition;
    }

    public MediaPosition getFallbackMediaPosition() {
        return fallbackMediaPosition;
    }

    public Layer getLayer() {
        return requirement.getLayer();
    }
}
