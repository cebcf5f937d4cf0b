package com.millennialmedia;

/**
 * Stand-in for the Millennial Media SDK's log settings (an ad service; not rebuilt).
 */
public class MMLog {
    public static void setLogLevel(int level) {
    }
}
