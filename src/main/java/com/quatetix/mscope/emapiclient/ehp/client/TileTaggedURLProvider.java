/*
 * Turns a tile tag into a request URL by appending the tile id's string form as the tile query
 * parameter. It pairs that URL with the tag it came from.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import core.RequestUrl;
import core.RequestUrlProvider;
import core.SimpleRequestUrl;

import com.quatetix.mscope.common.http.UrlParameters;
import com.quatetix.mscope.common.util.ImmutableNameValuePair;

import java.net.URL;

/**
 * The single-tile URL: the base URL with tile=o:l:r:x:y.
 */
class TileTaggedURLProvider implements RequestUrlProvider<TileTag> {
  private final URL baseUrl;

  public TileTaggedURLProvider(URL baseUrl) {
    this.baseUrl = baseUrl;
  }

  @Override
  public RequestUrl<TileTag> createUrl(TileTag request) {
    // The base URL is never changed, and each call builds a new URL from it.
    return new SimpleRequestUrl<>(request,
        UrlParameters.append(baseUrl, new ImmutableNameValuePair("tile", request.getTileId().toString())));
  }
}
