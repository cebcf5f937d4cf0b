package com.appodeal.ads.networks;

import android.app.Activity;

import com.startapp.android.publish.model.AdPreferences;

/**
 * Stand-in for the mediation core's StartApp helper (an ad service; not rebuilt).
 */
public class y {
    public static AdPreferences a(Activity activity) {
        return new AdPreferences();
    }

    public static String a() {
        return "stand-in";
    }
}
