package com.appodeal.ads.networks;

import android.app.Activity;

/**
 * Stand-in for the mediation core's Millennial Media helper (an ad service; not rebuilt).
 */
public class r {
    public static void a(Activity current) {
    }

    public static void a(Activity current, Activity previous) {
    }

    public static String a() {
        return "stand-in";
    }
}
