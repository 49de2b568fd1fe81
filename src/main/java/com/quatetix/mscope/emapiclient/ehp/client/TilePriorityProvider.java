package com.quatetix.mscope.emapiclient.ehp.client;

import core.ExecutionPriorityProvider;
import core.RequestUrl;
import core.TaggedBytes;

import com.quatetix.mscope.common.execution.Executable;

class TilePriorityProvider<T> implements ExecutionPriorityProvider {
  protected final TileRequirementFilter requirementFilter;

  public TilePriorityProvider(TileRequirementFilter requirementFilter) {
    this.requirementFilter = requirementFilter;
  }

  /**
   * A null response is obsolete. Tags the filter still requires get high priority, and all others
   * get low priority.
   */
  public Executable.Priority downloadPriority(TaggedBytes<DownloadedTileTag> response) {
    if (response == null) {
      return Executable.Priority.OBSOLETE;
    }
    return requirementFilter.isRequired(response.getTag()) ?
        Executable.Priority.HIGH_PRIORITY :
        Executable.Priority.LOW_PRIORITY;
  }

  /**
   * The default ranking, which the downloaders override with their own staleness rules.
   */
  public Executable.Priority defaultPriority(RequestUrl<T> requestURI) {
    return (requestURI == null) ?
                                      Executable.Priority.OBSOLETE :
                                      Executable.Priority.DEFAULT_PRIORITY;
  }

  /**
   * The untyped interface methods cast and delegate to the typed variants.
   */
  @Override
  public Executable.Priority responsePriority(Object object) {
    return downloadPriority((TaggedBytes) object);
  }

  @Override
  public Executable.Priority requestPriority(Object object) {
    return defaultPriority((RequestUrl)object);
  }
}
