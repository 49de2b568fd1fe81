/*
 * Called with each request and its executable before the executable is queued.
 */
package core;

import com.quatetix.mscope.common.execution.ProcessExecutable;

public interface ExecutableConfigurer<R, T> {
    void configure(R request, ProcessExecutable<? extends TaggedResult<T>> e);
}
