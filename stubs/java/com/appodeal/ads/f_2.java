package com.appodeal.ads;

/**
 * Stand-in for the mediation core's privacy switch (an ad service; not rebuilt): h is set when the
 * user's keywords and location may not be passed to the ad networks.
 */
public class f_2 {
    public static boolean h;
}
