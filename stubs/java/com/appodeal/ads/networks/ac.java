package com.appodeal.ads.networks;

/**
 * Stand-in for the mediation core's Yandex helper (an ad service; not rebuilt).
 */
public class ac {
    public static String a() {
        return "stand-in";
    }
}
