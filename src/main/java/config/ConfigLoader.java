package config;

/**
 * Loads the app's settings for a screen. The settings are read through config.ConfigManager, so
 * nothing is declared here.
 */
public final class ConfigLoader {
    private ConfigLoader() {
    }
}
