package com.quatetix.mscope.viewer.context.application.impl;

/**
 * Why the viewer should not be shut down now.
 */
public class ShutdownBlocker {
    private final String reason;

    public ShutdownBlocker(String reason) {
        this.reason = reason;
    }

    public String reason() {
        return reason;
    }
}
