package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appodeal.ads.utils.Log;

/**
 * Stand-in for the ad-mediation core's entry point (an ad service; not rebuilt). c_3 and d_3 are
 * the activity and context that whoever plays the core's part sets. show writes to the Android log,
 * under the tag "Appodeal", the line of an ad that is shown, as the core does, and the line of its
 * close once the main thread is free again, as when the viewer closes it.
 */
public class Appodeal {
    public static final String TAG = "Appodeal";

    public static Activity c_3;
    public static Context d_3;

    public static void a(Throwable thrown) {
        android.util.Log.w(TAG, thrown);
    }

    public static void setLogLevel(Log.LogLevel level) {
    }

    /**
     * 3 shows an interstitial, 128 a rewarded video; anything else shows nothing.
     */
    public static boolean show(Activity activity, int adTypes) {
        String type;
        if (adTypes == 3) {
            type = "Interstitial";
        } else if (adTypes == 128) {
            type = "RewardedVideo";
        } else {
            return false;
        }
        c_3 = activity;
        android.util.Log.d(TAG, "StandIn on" + type + "Shown, eCPM: 1.0");
        final String closed = "StandIn on" + type + "Closed, eCPM: 1.0";
        new Handler(Looper.getMainLooper()).post(() -> android.util.Log.d(TAG, closed));
        return true;
    }
}
