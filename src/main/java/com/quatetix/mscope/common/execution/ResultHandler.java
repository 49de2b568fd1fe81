/*
 * Receives each result a ProcessExecutable delivers, typed only as Object.
 */
package com.quatetix.mscope.common.execution;

public interface ResultHandler {
    void handle(Object result);
}
