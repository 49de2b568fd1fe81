/*
 * Moves one manager through CREATED, STARTED, STOPPED and CLOSED, logging each change with its old
 * and new state. The three public transitions are synchronized and are the only callers of
 * setState, so reads and writes of state never overlap.
 */
package com.quatetix.mscope.viewer.lifecycle;

import com.quatetix.mscope.common.lifecycle.LifecycleException;

import org.apache.log4j.Logger;

/**
 * Takes the viewer through start, stop and close.
 */
public class LifecycleManager {
    private static final Logger logger = Logger.getLogger(LifecycleManager.class);

    enum State { CREATED, STARTED, STOPPED, CLOSED }

    private final DataExchange dataExchange = new DataExchange();
    private State state = State.CREATED;

    LifecycleManager() {
    }

    public DataExchange getDataExchange() {
        return dataExchange;
    }

    /**
     * Works from any state but CLOSED, so a stopped manager can start again; starting twice logs
     * STARTED -> STARTED.
     */
    public synchronized void start() throws LifecycleException {
        if (state == State.CLOSED) {
            throw new LifecycleException("The lifecycle manager is closed");
        }
        setState(State.STARTED);
    }

    public synchronized void stop() {
        if (state == State.STARTED) {
            setState(State.STOPPED);
        }
    }

    public synchronized void close() {
        setState(State.CLOSED);
    }

    private void setState(State newState) {
        logger.info("Lifecycle " + state + " -> " + newState);
        state = newState;
    }
}
