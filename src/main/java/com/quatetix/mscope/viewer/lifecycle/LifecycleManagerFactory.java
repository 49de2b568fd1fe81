/*
 * Creates a new LifecycleManager in CREATED state; the flag only picks which of two lines is
 * logged, with or without configuration.
 */
package com.quatetix.mscope.viewer.lifecycle;

import com.quatetix.mscope.common.lifecycle.LifecycleException;

import org.apache.log4j.Logger;

public class LifecycleManagerFactory {
    private static final Logger logger = Logger.getLogger(LifecycleManagerFactory.class);

    public static LifecycleManager create(boolean withoutConfiguration) throws LifecycleException {
        logger.info(withoutConfiguration ? "Lifecycle without configuration" : "Lifecycle with configuration");
        return new LifecycleManager();
    }
}
