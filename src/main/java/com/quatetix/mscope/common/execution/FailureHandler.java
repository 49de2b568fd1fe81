/*
 * Receives the Throwable that a ProcessExecutable catches from execute.
 */
package com.quatetix.mscope.common.execution;

public interface FailureHandler {
    void handle(Throwable failure);
}
