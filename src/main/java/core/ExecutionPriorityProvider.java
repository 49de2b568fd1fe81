/*
 * Rates a request before its download and each result after it.
 */
package core;

import com.quatetix.mscope.common.execution.Executable.Priority;

public interface ExecutionPriorityProvider<Q, R> {
    Priority requestPriority(Q request);

    Priority responsePriority(R response);
}
