/*
 * A checked exception that carries only a message text.
 */
package com.quatetix.mscope.common.lifecycle;

public class LifecycleException extends Exception {
    public LifecycleException(String message) {
        super(message);
    }
}
