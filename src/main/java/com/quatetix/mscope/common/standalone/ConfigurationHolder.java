/*
 * A single process-wide instance holds the current configuration. The volatile field lets any
 * thread read the latest value set, which is null until setConfiguration is called.
 */
package com.quatetix.mscope.common.standalone;

/**
 * Publishes the loaded configuration to the whole application.
 */
public class ConfigurationHolder {
    private static final ConfigurationHolder instance = new ConfigurationHolder();
    private volatile StandaloneConfiguration configuration;

    public static ConfigurationHolder getInstance() {
        return instance;
    }

    public void setConfiguration(StandaloneConfiguration configuration) {
        this.configuration = configuration;
    }

    public StandaloneConfiguration getConfiguration() {
        return configuration;
    }
}
