package com.millennialmedia;

import android.app.Application;

/**
 * Stand-in for the Millennial Media SDK (an ad service; not rebuilt): initialize keeps the
 * application.
 */
public class MMSDK {
    static Application application;

    public static void initialize(Application app) {
        application = app;
    }
}
