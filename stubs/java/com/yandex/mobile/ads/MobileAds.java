package com.yandex.mobile.ads;

/**
 * Stand-in for the Yandex ads SDK's settings (an ad service; not rebuilt).
 */
public class MobileAds {
    public static void enableLogging(boolean enabled) {
    }
}
