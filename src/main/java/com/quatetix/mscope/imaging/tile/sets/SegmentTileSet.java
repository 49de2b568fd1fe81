/*
 * Pairs one layer segment with the tile ids chosen for it. The list is stored and returned as
 * given, so every caller shares the same list.
 */
package com.quatetix.mscope.imaging.tile.sets;

import core.LayerSegment;
import core.TileId;

import java.util.List;

/**
 * The tiles of one layer segment.
 */
public class SegmentTileSet {
    private final LayerSegment segment;
    private final List<TileId> tileIds;

    public SegmentTileSet(LayerSegment segment, List<TileId> tileIds) {
        this.segment = segment;
        this.tileIds = tileIds;
    }

    public LayerSegment getSegment() {
        return segment;
    }

    public List<TileId> getTileIds() {
        return tileIds;
    }
}
