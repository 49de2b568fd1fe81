/*
 * Told of each state change of a ProcessExecutable, including the final one.
 */
package com.quatetix.mscope.common.execution;

public interface StateListener {
    void stateChanged(ProcessExecutable e, ProcessExecutable.State state);
}
