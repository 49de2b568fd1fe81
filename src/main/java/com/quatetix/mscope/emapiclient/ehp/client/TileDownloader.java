/*
 * Lets EhpClient hand a position's primary and fallback tile sets to either downloader.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import core.ViewPosition;

import com.quatetix.mscope.imaging.tile.sets.TileSet;

interface TileDownloader {
  void download(TileSet primaryTileSet,
                       TileSet fallbackTileSet,
                       ViewPosition position);
}
