package com.startapp.android.publish;

/**
 * Stand-in for the StartApp SDK's ads (an ad service; not rebuilt).
 */
public class StartAppAd {
    static boolean splashDisabled;

    public static void disableSplash() {
        splashDisabled = true;
    }
}
