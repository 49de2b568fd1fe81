package com.quatetix.mscope.imaging.download.exhaustive;

import core.ResponseHeaders;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole response body into one result.
 */
public interface ExhaustiveDownloadParser<R, T> {
    T parse(InputStream inputStream, ResponseHeaders headers, R request) throws IOException;
}
