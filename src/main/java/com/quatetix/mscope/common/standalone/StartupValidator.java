/*
 * Startup checks on the access token and on version availability.
 */
package com.quatetix.mscope.common.standalone;

public interface StartupValidator {
    boolean isTokenValid();

    boolean isNewVersionAvailable();
}
