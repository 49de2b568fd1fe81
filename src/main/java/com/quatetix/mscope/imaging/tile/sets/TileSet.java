/*
 * Holds a media window, the tile edge at level 0 and the tile lists of each segment. It answers
 * whether a tile id overlaps the window for a matching image and layer. EMPTY has no segments, so
 * its contains is always false and its null window is never read.
 */
package com.quatetix.mscope.imaging.tile.sets;

import core.TileBaseId;
import core.TileId;

import com.quatetix.mscope.common.media.MediaPosition;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSegment;

import java.util.Collections;
import java.util.List;

/**
 * The tiles that cover a media window, per segment.
 */
public class TileSet {
    public static final TileSet EMPTY = new TileSet(null, 0, Collections.<SegmentTileSet>emptyList());

    private final MediaPosition window;
    private final int tileSize;
    private final List<SegmentTileSet> segments;

    public TileSet(MediaPosition window, int tileSize, List<SegmentTileSet> segments) {
        this.window = window;
        this.tileSize = tileSize;
        this.segments = segments;
    }

    public List<SegmentTileSet> getSegments() {
        return segments;
    }

    /**
     * True when the tile, of the same image and layer, overlaps the window, measured at the tile's
     * own resolution.
     */
    public boolean contains(TileId tileId) {
        TileBaseId base = tileId.getBaseId();
        for (SegmentTileSet segment : segments) {
            PhysicalSegment physical = segment.getSegment().getPhysicalSegment();
            // Only the first segment whose image id and layer match decides the result; later
            // segments are not checked.
            if (physical.getImage().getId() == base.getObject() && physical.getLayer() == base.getLayer()) {
                // Gives the tile edge in full-resolution pixels, the tile size shifted by the
                // level. For example, 256 at level 2 is 1024.
                long edge = (long) tileSize << base.getResolution();
                long left = tileId.getX() * edge;
                long top = tileId.getY() * edge;
                // An overlap test with exclusive ends. At level 2, tile x 2 spans 2048 to 3072 and
                // overlaps a window at x 2048 with width 800.
                return left < window.getX() + window.getWidth() && left + edge > window.getX()
                        && top < window.getY() + window.getHeight() && top + edge > window.getY();
            }
        }
        return false;
    }
}
