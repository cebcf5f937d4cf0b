package com.appodeal.ads.utils;

/**
 * Stand-in for the mediation core's log settings (an ad service; not rebuilt).
 */
public class Log {
    public enum LogLevel { none, debug, verbose }
}
