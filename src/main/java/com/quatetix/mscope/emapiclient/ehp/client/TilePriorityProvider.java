/*
 * Supplies tile download priorities. A parsed response is high priority while the requirement
 * filter still requires its tag, and low otherwise. A request defaults to DEFAULT_PRIORITY, and
 * both downloaders override defaultPriority.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import core.ExecutionPriorityProvider;
import core.RequestUrl;
import core.TaggedBytes;

import com.quatetix.mscope.common.execution.Executable;

class TilePriorityProvider<T> implements ExecutionPriorityProvider<RequestUrl<T>, TaggedBytes<DownloadedTileTag>> {
  protected final TileRequirementFilter requirementFilter;

  public TilePriorityProvider(TileRequirementFilter requirementFilter) {
    this.requirementFilter = requirementFilter;
  }

  public Executable.Priority downloadPriority(TaggedBytes<DownloadedTileTag> response) {
    // A null response here, or a null request URL in defaultPriority, gives OBSOLETE.
    if (response == null) {
      return Executable.Priority.OBSOLETE;
    }
    // The filter receives the DownloadedTileTag, so it judges the tile the response actually
    // carried.
    return requirementFilter.isRequired(response.getTag()) ?
        Executable.Priority.HIGH_PRIORITY :
        Executable.Priority.LOW_PRIORITY;
  }

  public Executable.Priority defaultPriority(RequestUrl<T> requestUrl) {
    return (requestUrl == null) ?
                                      Executable.Priority.OBSOLETE :
                                      Executable.Priority.DEFAULT_PRIORITY;
  }

  /**
   * The interface methods delegate to the named variants.
   */
  @Override
  public Executable.Priority responsePriority(TaggedBytes<DownloadedTileTag> response) {
    return downloadPriority(response);
  }

  @Override
  public Executable.Priority requestPriority(RequestUrl<T> requestUrl) {
    return defaultPriority(requestUrl);
  }
}
