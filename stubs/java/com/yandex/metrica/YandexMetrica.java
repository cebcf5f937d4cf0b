package com.yandex.metrica;

import android.content.Context;

/**
 * Stand-in for Yandex Metrica 2.62 (an ad service's library; not rebuilt).
 */
public class YandexMetrica {
    public static String getLibraryVersion() {
        return "2.62";
    }

    public static void activate(Context context, String key) {
    }
}
