package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;

import com.appodeal.ads.utils.p;

/**
 * Stand-in for the mediation core's helpers (an ad service; not rebuilt): url checks, tracking,
 * screen sizes, location and user settings.
 */
public class ay {

    /**
     * True unless one of the urls is not an http or https url.
     */
    public static boolean a(String[] urls) {
        if (urls != null) {
            for (String url : urls) {
                if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fires a tracking url; here it is written to the log.
     */
    public static void a(String url, p kind) {
        android.util.Log.d(Appodeal.TAG, "track " + kind + ": " + url);
    }

    public static float i(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The screen's width in dp.
     */
    public static float g(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    /**
     * The screen's height in dp.
     */
    public static float h(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density;
    }

    /**
     * The last known location of any provider, or null.
     */
    public static Location e(Activity activity) {
        try {
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            Appodeal.a(e);
        }
        return null;
    }

    public static UserSettings u(Activity activity) {
        return new UserSettings();
    }
}
