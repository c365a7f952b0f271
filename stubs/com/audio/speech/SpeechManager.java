// Stands in for the cloud speech-recognition SDK (Baidu speech), which no served package provides.
package com.audio.speech;

/**
 * Holds the recognition service's credentials and socket address that the server config hands
 * over. The real SDK opens its recognition socket with them; this stand-in only keeps them.
 */
public final class SpeechManager {
    private static final SpeechManager INSTANCE = new SpeechManager();

    private String appId;
    private String apiKey;
    private String secretKey;
    private String wsUrl;

    private SpeechManager() {
    }

    public static SpeechManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(String appId, String apiKey, String secretKey, String wsUrl) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.wsUrl = wsUrl;
    }
}
