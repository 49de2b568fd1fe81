package com.quatetix.mscope.common.util;

import java.io.IOException;
import java.io.InputStream;

public class InputDraining {
    /**
     * Every byte left in the stream.
     */
    public static byte[] readAll(InputStream stream) throws IOException {
        return stream.readAllBytes();
    }
}
