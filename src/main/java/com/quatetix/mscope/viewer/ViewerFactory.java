package com.quatetix.mscope.viewer;

import com.quatetix.mscope.common.standalone.ConfigUrlInfo;

public class ViewerFactory {
    /**
     * Without an argument the viewer starts without configuration; one argument is the
     * configuration URL.
     */
    public StandaloneViewer create(String[] args) {
        return new StandaloneViewer(args.length == 0 ? null : new ConfigUrlInfo(args[0]));
    }
}
