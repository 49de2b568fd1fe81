/*
 * Two volatile fields with plain getters and setters, so a parameter source or shutdown blocker
 * set on one thread is seen by a later read on any other; each getter returns null until its
 * setter has run, and a setter replaces the earlier value.
 */
package com.quatetix.mscope.viewer.lifecycle;

import com.quatetix.mscope.viewer.context.application.impl.ShutdownBlocker;

/**
 * What the viewer and its lifecycle share: the parameters and a shutdown blocker.
 */
public class DataExchange {
    public interface ParameterProvider {
        String get(String name);
    }

    private volatile ParameterProvider parameters;
    private volatile ShutdownBlocker shutdownBlocker;

    public void setParameterProvider(ParameterProvider parameters) {
        this.parameters = parameters;
    }

    public ParameterProvider getParameters() {
        return parameters;
    }

    public ShutdownBlocker shutdownBlocker() {
        return shutdownBlocker;
    }

    public void setShutdownBlocker(ShutdownBlocker shutdownBlocker) {
        this.shutdownBlocker = shutdownBlocker;
    }
}
