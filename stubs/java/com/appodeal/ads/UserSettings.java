package com.appodeal.ads;

/**
 * Stand-in for the mediation core's user settings (an ad service; not rebuilt): l() gives the
 * keywords that the app set, or null.
 */
public class UserSettings {
    private static String keywords;

    public static void setKeywords(String value) {
        keywords = value;
    }

    public String l() {
        return keywords;
    }
}
