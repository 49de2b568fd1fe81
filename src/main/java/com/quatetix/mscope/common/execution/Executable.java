package com.quatetix.mscope.common.execution;

public interface Executable {
    /**
     * Ordered from lowest to highest.
     */
    enum Priority { OBSOLETE, LOW_PRIORITY, DEFAULT_PRIORITY, HIGH_PRIORITY }

    Priority getPriority();
}
