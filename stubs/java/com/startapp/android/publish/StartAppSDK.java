package com.startapp.android.publish;

import android.app.Activity;

/**
 * Stand-in for the StartApp SDK (an ad service; not rebuilt): init keeps the app id.
 */
public class StartAppSDK {
    private static String appId;

    public static void init(Activity activity, String id, boolean returnAds) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }
}
