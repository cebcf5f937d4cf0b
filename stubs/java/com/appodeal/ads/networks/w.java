package com.appodeal.ads.networks;

/**
 * Stand-in for the mediation core's cookie store (an ad service; not rebuilt).
 */
public class w {
    public static String a;
}
