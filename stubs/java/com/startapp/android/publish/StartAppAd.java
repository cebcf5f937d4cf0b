package com.startapp.android.publish;

/**
 * Stand-in for the StartApp SDK's ads (an ad service; not rebuilt).
 */
public class StartAppAd {
    public static void disableSplash() {
    }
}
