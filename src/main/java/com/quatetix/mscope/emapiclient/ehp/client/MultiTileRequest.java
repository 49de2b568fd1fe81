/*
 * Holds one batch of tile tags with the view position it was built for. It defines the value
 * equality that MultiTileDownloader uses to skip resubmitting and that the parser uses to spot a
 * superseded request.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import core.ViewPosition;

import com.quatetix.mscope.common.util.CollectionFormatter;
import com.quatetix.mscope.common.util.ObjectEquality;

import java.util.Set;

class MultiTileRequest {
  private final Set<TileTag> tileTags;
  private final ViewPosition requestedPosition;

  public MultiTileRequest(Set<TileTag> tileTags,
                          ViewPosition requestedPosition) {
    // The set is stored as given, so later changes to it by the caller show through getTileTags,
    // equals and hashCode.
    this.tileTags = tileTags;
    this.requestedPosition = requestedPosition;
  }

  public Iterable<TileTag> getTileTags() {
    return tileTags;
  }

  public boolean isEmpty() {
    return tileTags.isEmpty();
  }

  public ViewPosition getRequestedPosition() {
    return requestedPosition;
  }

  /**
   * Positions must both be null, or have matching media positions and equal layers. Tile tag sets
   * must be equal either way.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    MultiTileRequest that = (MultiTileRequest) o;

    ViewPosition otherRequestedPosition = that.getRequestedPosition();
    // Only the media position and the layer are compared, so requests from positions that differ
    // elsewhere, such as in fallback media, count as equal when their tags match.
    if (requestedPosition != null && otherRequestedPosition != null) {
      if (!requestedPosition.getMediaPosition().matches(otherRequestedPosition.getMediaPosition())) return false;
      if (!ObjectEquality.areEqual(
        requestedPosition.getLayer(), otherRequestedPosition.getLayer()))
        return false;
    } else if (requestedPosition != otherRequestedPosition) {
      return false;
    }

    return ObjectEquality.areEqual(tileTags, that.tileTags);

  }

  @Override
  public int hashCode() {
    int result = tileTags != null ? tileTags.hashCode() : 0;
    result = 31 * result + (requestedPosition != null ? requestedPosition.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints the main and fallback media positions, separated by ' / '.
    return "MultiTileRequest{" +
            "tileTags: " + CollectionFormatter.join(tileTags, ", ") +
            ", requestedPosition: " + (requestedPosition == null ? null : requestedPosition.getMediaPosition() +
            " / " + requestedPosition.getFallbackMediaPosition()) +
            '}';
  }

}
