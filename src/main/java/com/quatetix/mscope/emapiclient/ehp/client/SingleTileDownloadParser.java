/*
 * Turns a single-tile response into tagged bytes by draining the whole body and taking absX and
 * absY from headers, with -1 for a missing or empty header.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import core.ResponseHeaders;
import core.TaggedBytes;

import com.quatetix.mscope.common.media.TextChecks;
import com.quatetix.mscope.common.util.InputDraining;
import com.quatetix.mscope.imaging.download.exhaustive.ExhaustiveDownloadParser;

import java.io.IOException;
import java.io.InputStream;

class SingleTileDownloadParser implements ExhaustiveDownloadParser<TileTag, TaggedBytes<DownloadedTileTag>> {

  @Override
  public TaggedBytes<DownloadedTileTag> parse(InputStream inputStream, ResponseHeaders headers, TileTag metadata) throws IOException {
    String absXStr = headers.getHeader("absX");
    String absYStr = headers.getHeader("absY");
    // A non-numeric header makes Integer.valueOf throw, and that escapes from parse.
    int absX = TextChecks.isEmpty(absXStr) ? -1 : Integer.valueOf(absXStr);
    int absY = TextChecks.isEmpty(absYStr) ? -1 : Integer.valueOf(absYStr);
    return new TaggedBytes<>(InputDraining.readAll(inputStream),
                                               new DownloadedTileTag(absX, absY, metadata));
  }
}
