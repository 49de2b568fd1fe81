/*
 * Downloads each needed tile with its own request through ExhaustiveDownloader, submitting one
 * TileTag per tile that is neither cached nor in progress. Tiles are tracked as they are
 * collected, and a state listener per tile untracks them once its executable is done. The shared
 * result handler decodes and caches the bytes.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import core.CachedTile;
import core.ConnectionPolicy;
import core.ExecutableConfigurer;
import core.ExhaustiveDownloader;
import core.RequestUrl;
import core.TaggedResult;
import core.TileId;
import core.ViewPosition;

import com.quatetix.mscope.common.cache.Cache;
import com.quatetix.mscope.common.execution.Executable;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.execution.StateListener;
import com.quatetix.mscope.imaging.tile.sets.SegmentTileSet;
import com.quatetix.mscope.imaging.tile.sets.TileSet;

import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

class SingleTileDownloader extends ExhaustiveDownloader<TileTag, DownloadedTileTag> implements TileDownloader {
  private final TileDownloadProgressTracker progressTracker;
  private final Cache<TileId, CachedTile> tileCache;
  private final TileExecutableConfigurer executableConfigurer;

  public SingleTileDownloader(URL iipServerUrl,
                              Cache<TileId, CachedTile> imageCache,
                              TileRequirementFilter requirementFilter,
                              FailureHandler failureHandler,
                              ConnectionPolicy connectPolicy,
                              ConnectionPolicy readPolicy) {
    super(new TileTaggedURLProvider(iipServerUrl),
          new SingleTileDownloadParser(),
          new TilePriorityProvider<TileTag>(requirementFilter) {
            @Override
            public Executable.Priority defaultPriority(RequestUrl<TileTag> requestUrl) {
              // Unlike the base provider, a tile the filter no longer requires gets OBSOLETE
              // rather than default priority; a required one gets HIGH_PRIORITY.
              return (requestUrl == null) ? Executable.Priority.OBSOLETE : (requirementFilter.isRequired(requestUrl.getRequest()) ? Executable.Priority.HIGH_PRIORITY : Executable.Priority.OBSOLETE);
            }
          },
          connectPolicy,
          readPolicy);
    progressTracker = new TileDownloadProgressTracker();
    tileCache = imageCache;
    // The handler gets no tracker, so untracking rests on ProgressTrackingObserver alone.
    executableConfigurer = new TileExecutableConfigurer(progressTracker, new TileExecutableResultHandler(imageCache), failureHandler);
  }

  @Override
  public void download(TileSet primaryTileSet,
                       TileSet fallbackTileSet,
                       ViewPosition position) {
    // Insertion order keeps primary tiles ahead of fallback tiles in the set.
    Set<TileTag> tileTags = new LinkedHashSet<>();
    collectTiles(primaryTileSet, tileTags);
    // Compared by reference, so a set passed as both is walked once.
    if (fallbackTileSet != primaryTileSet) {
      collectTiles(fallbackTileSet, tileTags);
    }
    submitAll(tileTags, executableConfigurer);
  }

  private void collectTiles(TileSet tileSet,
                            Set<TileTag> tiles) {
    for (SegmentTileSet segment : tileSet.getSegments()) {
      for (TileId tileId : segment.getTileIds()) {
        if (!tileCache.contains(tileId) &&
            !progressTracker.isTracked(tileId)) {
          // Tracking at collection time means another download call before these finish skips
          // them, even for a different position.
          progressTracker.track(tileId);
          tiles.add(new TileTag(tileId, segment.getSegment()));
        }
      }
    }
  }

  /**
   * One instance serves every submitted tile: it adds the shared result and failure handlers plus
   * an observer for that tile.
   */
  private static class TileExecutableConfigurer implements ExecutableConfigurer<TileTag, DownloadedTileTag> {
    private final TileExecutableResultHandler resultHandler;
    private final TileDownloadProgressTracker progressTracker;
    private final FailureHandler failureHandler;

    private TileExecutableConfigurer(TileDownloadProgressTracker progressTracker, TileExecutableResultHandler resultHandler, FailureHandler failureHandler) {
      this.progressTracker = progressTracker;
      this.resultHandler = resultHandler;
      this.failureHandler = failureHandler;
    }

    @Override
    public void configure(TileTag request, ProcessExecutable<? extends TaggedResult<DownloadedTileTag>> e) {
      e.addResultHandler(resultHandler);
      e.addFailureHandler(failureHandler);
      e.addStateListener(
          new ProgressTrackingObserver(request.getTileId(), progressTracker));
    }
  }

  private static class ProgressTrackingObserver implements StateListener {
    private final TileDownloadProgressTracker progressTracker;
    private final TileId tileId;

    private ProgressTrackingObserver(TileId tileId,
                                            TileDownloadProgressTracker progressTracker) {
      this.tileId = tileId;
      this.progressTracker = progressTracker;
    }

    @Override
    public void stateChanged(ProcessExecutable e, ProcessExecutable.State state) {
      // Untracks the tile once the executable is done, then removes itself so later state changes
      // do not reach it.
      if (e.isDone()) {
        progressTracker.untrack(tileId);
        e.removeStateListener(this);
      }
    }
  }

}
