/*
 * Builds the tile set covering a media window for a layer and viewport.
 */
package com.quatetix.mscope.imaging.util;

import core.Layer;

import com.quatetix.mscope.common.media.MediaPosition;
import com.quatetix.mscope.imaging.tile.sets.TileSet;

public interface TileSetFactory {
    TileSet create(Layer layer, MediaPosition window, Viewport viewport);
}
