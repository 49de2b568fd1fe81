/*
 * Encodes a request's tile tags, in iteration order, into a single 'tiles' query parameter on the
 * base URL; with no tags it returns null.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import core.RequestUrl;
import core.RequestUrlProvider;
import core.SimpleRequestUrl;
import core.TileBaseId;
import core.TileId;

import com.quatetix.mscope.common.http.UrlParameters;
import com.quatetix.mscope.common.util.ImmutableNameValuePair;

import java.net.URL;

class MultiTileTaggedURLProvider implements RequestUrlProvider<MultiTileRequest> {
  private final URL baseUrl;

  public MultiTileTaggedURLProvider(URL baseUrl) {
    this.baseUrl = baseUrl;
  }

  @Override
  public RequestUrl<MultiTileRequest> createUrl(MultiTileRequest request) {
    StringBuilder sb = new StringBuilder();
    int prevObject = -1;
    int prevLayer = -1;
    int prevResolution = -1;
    int prevTileX = -1;
    int prevTileY = -1;

    for (TileTag tt : request.getTileTags()) {
      TileId tileId = tt.getTileId();

      TileBaseId
        tileBaseId = tileId.getBaseId();
      int object = tileBaseId.getObject();
      int layer = tileBaseId.getLayer();
      int resolution = tileBaseId.getResolution();
      int tileX = tileId.getX();
      int tileY = tileId.getY();


      // A tag with the same object, layer and resolution as the previous one writes only x:y,
      // leaving out any coordinate equal to the previous tag's. A change of base writes
      // object:layer:resolution:x:y in full. Tiles (1,0,2) at (3,4), (3,5) and (4,5) give
      // 1:0:2:3:4,:5,4:, with a trailing comma.
      if ((object == prevObject) &&
          (layer == prevLayer) &&
          (resolution == prevResolution)) {
        sb.append(tileX != prevTileX ? tileX : "")
            .append(":")
            .append(tileY != prevTileY ? tileY : "")
            .append(",");
      } else {
        prevObject = object;
        prevLayer = layer;
        prevResolution = resolution;
        sb.append(prevObject)
            .append(":")
            .append(prevLayer)
            .append(":")
            .append(prevResolution)
            .append(":")
            .append(tileX)
            .append(":")
            .append(tileY)
            .append(",");
      }
      // Updated for every tag, so an omitted coordinate always means the same value as the tile
      // just before.
      prevTileX = tileX;
      prevTileY = tileY;
    }
    if (sb.length() > 0) {
      URL url = UrlParameters.append(baseUrl,
                                              new ImmutableNameValuePair("tiles", sb.toString()));
      return new SimpleRequestUrl<>(request, url);
    }
    return null;
  }
}
