package com.appodeal.ads.utils;

/**
 * Stand-in for the mediation core's kind of tracking request (an ad service; not rebuilt).
 */
public enum p { a }
