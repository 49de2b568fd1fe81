package com.quatetix.mscope.common.execution;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs once. Results go to the result handlers, a thrown failure to the failure handlers, and the
 * state listeners hear every change; the last one is always a done state.
 */
public abstract class ProcessExecutable<T> implements Executable, Runnable {
    public enum State { PENDING, RUNNING, SUCCEEDED, FAILED, SKIPPED }

    // Copy-on-write lists, so a listener may remove itself while it is being called.
    private final List<ResultHandler> resultHandlers = new CopyOnWriteArrayList<ResultHandler>();
    private final List<FailureHandler> failureHandlers = new CopyOnWriteArrayList<FailureHandler>();
    private final List<StateListener> stateListeners = new CopyOnWriteArrayList<StateListener>();
    private volatile State state = State.PENDING;

    public void addResultHandler(ResultHandler handler) {
        resultHandlers.add(handler);
    }

    public void addFailureHandler(FailureHandler handler) {
        failureHandlers.add(handler);
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public boolean isDone() {
        return state.compareTo(State.SUCCEEDED) >= 0;
    }

    /**
     * Skipped without executing when the priority is obsolete at this moment.
     */
    @Override
    public void run() {
        if (getPriority() == Priority.OBSOLETE) {
            setState(State.SKIPPED);
            return;
        }
        setState(State.RUNNING);
        try {
            execute();
            setState(State.SUCCEEDED);
        } catch (Throwable t) {
            for (FailureHandler handler : failureHandlers) {
                handler.handle(t);
            }
            setState(State.FAILED);
        }
    }

    protected abstract void execute() throws Exception;

    protected void deliver(T result) {
        for (ResultHandler handler : resultHandlers) {
            handler.handle(result);
        }
    }

    private void setState(State newState) {
        state = newState;
        for (StateListener listener : stateListeners) {
            listener.stateChanged(this, newState);
        }
    }
}
