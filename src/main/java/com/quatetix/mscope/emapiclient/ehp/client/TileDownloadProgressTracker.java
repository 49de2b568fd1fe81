/*
 * Keeps a synchronized, sorted set of tile ids being downloaded; both downloaders skip tracked
 * ids, and tiles are untracked when finished.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import core.TileId;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

class TileDownloadProgressTracker {
  private final Set<TileId> trackedTiles =
    Collections.synchronizedSet(new TreeSet<TileId>());

  public void track(TileId tileId) {
    trackedTiles.add(tileId);
  }

  public void untrack(TileId tileId) {
    trackedTiles.remove(tileId);
  }

  public boolean isTracked(TileId tileId) {
    return trackedTiles.contains(tileId);
  }

  public boolean isEmpty() {
    return trackedTiles.isEmpty();
  }
}
