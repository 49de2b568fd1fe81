/*
 * Picks one resolution level for a window and viewport. For each layer segment at that level it
 * lists the tile ids whose tiles cover the window, then wraps them in a TileSet with the layout's
 * tile size.
 */
package com.quatetix.mscope.imaging.util;

import core.Layer;
import core.LayerSegment;
import core.TileBaseId;
import core.TileCoordinate;
import core.TileId;

import com.quatetix.mscope.common.media.MediaPosition;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSegment;
import com.quatetix.mscope.imaging.tile.sets.SegmentTileSet;
import com.quatetix.mscope.imaging.tile.sets.TileSet;

import java.util.ArrayList;
import java.util.List;

public class DefaultTileSetFactory implements TileSetFactory {
    private final TileLayout layout;

    public DefaultTileSetFactory(TileLayout layout) {
        this.layout = layout;
    }

    /**
     * Takes the coarsest level at which the window still has a pixel for each viewport pixel
     * (else level 0) and, for each segment at that level, the tiles that cover the window.
     */
    @Override
    public TileSet create(Layer layer, MediaPosition window, Viewport viewport) {
        int level = 0;
        for (LayerSegment segment : layer.getSegments()) {
            int index = segment.getResolution().getLevel().getIndex();
            // A level qualifies when the window, shifted right by it, is still at least the
            // viewport size in both dimensions. The largest qualifying index wins, whatever the
            // segment order. Example: a 1600x1200 window with an 800x600 viewport gives level 1,
            // since level 2 leaves only 400x300.
            if (index > level && (window.getWidth() >> index) >= viewport.getWidth()
                    && (window.getHeight() >> index) >= viewport.getHeight()) {
                level = index;
            }
        }
        // The tile edge in full-resolution pixels at the chosen level, for example 256 << 1 = 512.
        int edge = layout.getTileSize() << level;
        List<SegmentTileSet> segmentSets = new ArrayList<SegmentTileSet>();
        for (LayerSegment segment : layer.getSegments()) {
            // Segments at other levels get no entry, so the set covers only the chosen level.
            if (segment.getResolution().getLevel().getIndex() == level) {
                PhysicalSegment physical = segment.getPhysicalSegment();
                TileBaseId baseId = TileBaseId.of(physical.getImage().getId(), physical.getLayer(), level);
                List<TileId> tileIds = new ArrayList<TileId>();
                // Rows run from the tile holding the window's top pixel to the tile holding its
                // last pixel. With edge 512, y 1448 and height 1200 give rows 2 to 5.
                for (int y = window.getY() / edge; y <= (window.getY() + window.getHeight() - 1) / edge; y++) {
                    for (int x = window.getX() / edge; x <= (window.getX() + window.getWidth() - 1) / edge; x++) {
                        tileIds.add(new TileId(baseId, new TileCoordinate(x, y)));
                    }
                }
                segmentSets.add(new SegmentTileSet(segment, tileIds));
            }
        }
        return new TileSet(window, layout.getTileSize(), segmentSets);
    }
}
