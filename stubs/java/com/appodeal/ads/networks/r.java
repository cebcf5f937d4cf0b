package com.appodeal.ads.networks;

import android.app.Activity;

/**
 * Stand-in for the mediation core's Millennial Media helper (an ad service; not rebuilt): it keeps
 * the activity that the network's ads run in.
 */
public class r {
    static Activity activity;

    public static void a(Activity current) {
        activity = current;
    }

    public static void a(Activity current, Activity previous) {
        if (activity == null || activity == previous) {
            activity = current;
        }
    }

    public static String a() {
        return "stand-in";
    }
}
