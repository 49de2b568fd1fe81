/*
 * Loads build-info.properties from the classpath root once, when the class is first used; an
 * IOException then surfaces as an initializer error, and a missing key reads as null.
 */
package support;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The project's name and version, filled in by the build.
 */
public class BuildInfo {
    private static final Properties info = new Properties();

    static {
        try (InputStream in = BuildInfo.class.getResourceAsStream("/build-info.properties")) {
            info.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String name() {
        return info.getProperty("name");
    }

    public static String version() {
        return info.getProperty("version");
    }
}
