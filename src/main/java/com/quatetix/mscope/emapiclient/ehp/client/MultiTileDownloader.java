/*
 * Batches every tile of the primary and fallback sets that is neither cached nor in progress into
 * one MultiTileRequest. It submits that batch through an IncrementalDownloader, and
 * MultiTileDownloadParser splits the response into tiles. The latestRequest holder is shared with
 * the parser and the priority provider: a newer unequal request stops older readers at their next
 * part and makes older requests OBSOLETE. Each executable gets a result handler that decodes,
 * caches and untracks tiles, and a listener that untracks all tags of its request when done.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import core.CachedTile;
import core.ConnectionPolicy;
import core.ExecutableConfigurer;
import core.ExecutionPriorityProvider;
import core.IncrementalDownloader;
import core.RequestUrl;
import core.RequestUrlProvider;
import core.SimpleValueHolder;
import core.TaggedBytes;
import core.TaggedResult;
import core.TileId;
import core.ValueHolder;
import core.ViewPosition;

import com.quatetix.mscope.common.cache.Cache;
import com.quatetix.mscope.common.execution.Executable;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.execution.StateListener;
import com.quatetix.mscope.common.util.ObjectEquality;
import com.quatetix.mscope.imaging.download.incremental.IncrementalStreamParser;
import com.quatetix.mscope.imaging.tile.sets.SegmentTileSet;
import com.quatetix.mscope.imaging.tile.sets.TileSet;

import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

class MultiTileDownloader implements TileDownloader {
  private final TileDownloadProgressTracker progressTracker;
  /**
   * Written only inside the synchronized block in download; the parser and the priority provider
   * read it directly.
   */
  private final ValueHolder<MultiTileRequest> latestRequest;
  private final DownloadDelegate delegate;
  private final ExecutableConfigurer<MultiTileRequest, DownloadedTileTag> executableConfigurer;
  private final Cache<TileId, CachedTile> tileCache;

  public MultiTileDownloader(URL iipServerUrl,
                             Cache<TileId, CachedTile> imageCache,
                             TileRequirementFilter requirementFilter,
                             FailureHandler failureHandler,
                             ConnectionPolicy connectPolicy,
                             ConnectionPolicy readPolicy) {
    progressTracker = new TileDownloadProgressTracker();
    latestRequest = new SimpleValueHolder<>();
    MultiTileDownloadParser downloadParser =
            new MultiTileDownloadParser(latestRequest, progressTracker);
    delegate = new DownloadDelegate(new MultiTileTaggedURLProvider(iipServerUrl),
                                    downloadParser,
                                    new TilePriorityProvider<MultiTileRequest>(requirementFilter) {
                                      @Override
                                      public Executable.Priority defaultPriority(RequestUrl<MultiTileRequest> requestUrl) {
                                        // Any request unequal in value to the latest one is marked
                                        // obsolete.
                                        return ObjectEquality.areEqual(requestUrl.getRequest(), latestRequest.get()) ?
                                                     Executable.Priority.DEFAULT_PRIORITY :
                                                     Executable.Priority.OBSOLETE;
                                      }
                                    },
                                    connectPolicy,
                                    readPolicy);
    this.tileCache = imageCache;
    executableConfigurer = new ExecutableConfigurer<MultiTileRequest, DownloadedTileTag>() {
      @Override
      public void configure(final MultiTileRequest request, final ProcessExecutable<? extends TaggedResult<DownloadedTileTag>> e) {
        e.addResultHandler(new TileExecutableResultHandler(imageCache, progressTracker));
        e.addFailureHandler(failureHandler);

        e.addStateListener(new StateListener() {
          @Override
          public void stateChanged(ProcessExecutable e,
                                   ProcessExecutable.State state) {
            // Once the executable is done, every tag of its request is untracked, including tiles
            // the parser never reached and so never tracked.
            if (e.isDone()) {
              for (TileTag tt : request.getTileTags()) {
                progressTracker.untrack(tt.getTileId());
              }
            }
          }
        });
      }
    };
  }

  @Override
  public void download(TileSet primaryTileSet,
                       TileSet fallbackTileSet,
                       ViewPosition position) {
    // Insertion order puts primary tiles ahead of fallback tiles, and a tag equal to one already
    // collected is not added again.
    Set<TileTag> tileTags = new LinkedHashSet<>();
    collectTiles(primaryTileSet, tileTags);
    // Compared by reference: resolvePosition passes the same set twice when no fallback is built,
    // and then it is walked once.
    if (fallbackTileSet != primaryTileSet) {
      collectTiles(fallbackTileSet, tileTags);
    }
    MultiTileRequest newRequest =
      new MultiTileRequest(tileTags, position);
    // Checking and replacing under one lock keeps two callers from both submitting, and a request
    // equal to the latest one is not resubmitted.
    synchronized (latestRequest) {
      if (!ObjectEquality.areEqual(newRequest, latestRequest.get())) {
        latestRequest.set(newRequest);
        delegate.submit(newRequest, executableConfigurer);
      }
    }
  }

  private void collectTiles(TileSet tileSet,
                            Set<TileTag> tiles) {
    for (SegmentTileSet segment : tileSet.getSegments()) {
      for (TileId tileId : segment.getTileIds()) {
        // Unlike SingleTileDownloader, nothing is tracked here; the parser tracks each tile as its
        // tag arrives.
        if (!tileCache.contains(tileId) &&
            !progressTracker.isTracked(tileId)) {
          tiles.add(new TileTag(tileId, segment.getSegment()));
        }
      }
    }
  }

  private static class DownloadDelegate extends IncrementalDownloader<MultiTileRequest, DownloadedTileTag> {
    private DownloadDelegate(RequestUrlProvider<MultiTileRequest> urlProvider,
                                    IncrementalStreamParser<MultiTileRequest, TaggedBytes<DownloadedTileTag>> responseParser,
                                    ExecutionPriorityProvider<RequestUrl<MultiTileRequest>, TaggedBytes<DownloadedTileTag>> requestPriorityProvider,
                                    ConnectionPolicy connectPolicy,
                                    ConnectionPolicy readPolicy) {
      super(urlProvider, responseParser, requestPriorityProvider, connectPolicy, readPolicy);
    }
    public void submit(MultiTileRequest request, ExecutableConfigurer<MultiTileRequest, DownloadedTileTag> configurer) {
      super.submit(request, configurer);
    }
  }

}
