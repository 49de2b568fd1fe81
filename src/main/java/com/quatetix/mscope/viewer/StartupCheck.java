/*
 * Answers the startup checks from configuration values. The token is valid while token.expires,
 * parsed as an ISO-8601 instant, lies after now. A new version counts as available when
 * viewer.version is set and differs from the running version.
 */
package com.quatetix.mscope.viewer;

import com.quatetix.mscope.common.media.TextChecks;
import com.quatetix.mscope.common.standalone.StandaloneConfiguration;
import com.quatetix.mscope.common.standalone.StartupValidator;

import java.time.Instant;
import java.time.format.DateTimeParseException;

public class StartupCheck implements StartupValidator {
    private final StandaloneConfiguration config;
    private final String version;

    public StartupCheck(StandaloneConfiguration config, String version) {
        this.config = config;
        this.version = version;
    }

    /**
     * Valid only while the configured token.expires instant lies in the future.
     */
    @Override
    public boolean isTokenValid() {
        String expires = config.getParameter("token.expires");
        try {
            return expires != null && Instant.parse(expires).isAfter(Instant.now());
        } catch (DateTimeParseException e) {
            // An unparsable expiry counts as an invalid token instead of throwing.
            return false;
        }
    }

    @Override
    public boolean isNewVersionAvailable() {
        String available = config.getParameter("viewer.version");
        // Strings are compared only for equality, so an older configured version also counts as
        // new.
        return !TextChecks.isEmpty(available) && !available.equals(version);
    }
}
