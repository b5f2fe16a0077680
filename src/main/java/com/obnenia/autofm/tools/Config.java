package com.obnenia.autofm.tools;

/**
 * App-wide settings.
 */
public class Config {

    /**
     * Current play mode: 1006 in order, 1008 random. The service loads the stored mode
     * (SPUtils.getPlayType) when it starts.
     */
    public static int SERVICE_PLAY_TYPE_NOW = 1006;

    /**
     * API host every request is sent to, from the system property autofm.api (for example
     * http://127.0.0.1:8123); null when unset, then the code's own URLs are used.
     */
    public static String getApiHost() {
        // Read on every call, not cached, so a property set later applies from the next request
        // on.
        return System.getProperty("autofm.api");
    }
}
