/*
 * Runs an AdEventDispatcher, built on the activity's FirebaseAnalytics instance, on its own
 * background thread. init starts it and destroy asks it to stop, and both are held in static
 * fields.
 */
package chin.chin.adlib;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.utils.Log;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AdAnalytics {
    private static AdEventDispatcher analyticsTask;
    private static Thread analyticsThread;

    public static void init(Activity activity) {
        Logger.debug("Liberty", "init");
        Appodeal.setLogLevel(Log.LogLevel.verbose);
        analyticsTask = new AdEventDispatcher(FirebaseAnalytics.getInstance(activity));
        analyticsThread = new Thread(analyticsTask);
        analyticsThread.start();
    }

    public static void destroy() {
        // Before init the task is null, and only the thread reference is cleared.
        if (analyticsTask != null) {
            analyticsTask.stop();
        }
        analyticsThread = null;
    }
}
