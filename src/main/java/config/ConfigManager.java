package config;

import client.ClientInfo;

/** The configuration the app runs with: which client install it belongs to. */
public class ConfigManager {
    private static ConfigManager instance;

    private final ClientInfo clientInfo;

    private ConfigManager(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager(null);
        }
        return instance;
    }

    public static synchronized void setInstance(ConfigManager manager) {
        instance = manager;
    }

    /** A configuration for the given client, keeping this one's when none is given. */
    public ConfigManager load(ClientInfo info) {
        return new ConfigManager(info != null ? info : clientInfo);
    }
}
