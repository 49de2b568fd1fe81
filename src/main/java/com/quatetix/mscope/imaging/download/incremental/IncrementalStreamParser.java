package com.quatetix.mscope.imaging.download.incremental;

import java.io.InputStream;

/**
 * Reads a response body part by part.
 */
public interface IncrementalStreamParser<R, T> {
    PartReader<T> createReader(InputStream inputStream, R request);

    interface PartReader<T> {
        /**
         * Null when there are no more parts.
         */
        T readNext() throws ParserException;
    }

    class ParserException extends Exception {
    }
}
