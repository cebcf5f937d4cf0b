/*
 * Runs the plug-in the way a game would, under Robolectric. GameActivity starts AdAnalytics and an
 * AdConfig. run then waits until the Cache tag has logged one Download line per remote config key
 * starting with banner_. After that it calls showAd for each placement and prints the result, any
 * screen it started and the new log lines. printLog keeps a position in the shared log, so each
 * call prints only entries added since the previous call, filtered to the tags in TAGS.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import chin.chin.adlib.AdAnalytics;
import chin.chin.adlib.AdConfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/**
 * The game's part: an activity like the game's starts the plug-in, lets the banners' downloads
 * finish, then asks for an ad at each placement of -Dplacements (comma-separated) and prints the
 * result, the ad screen started and the Android log. The remote config is the file that
 * -Dremoteconfig.file names.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Only log entries under these tags are echoed; entries under any other tag are skipped.
     */
    private static final List<String> TAGS = Arrays.asList(
            "AdCfg", "CrossPromo", "Cache", "Liberty", "Appodeal", "FirebaseAnalytics", "Unity");
    /**
     * Index into ShadowLog.getLogs() of the first entry printLog has not yet looked at.
     */
    private int printed;

    public static class GameActivity extends Activity {
        private UnityPlayer mUnityPlayer = new UnityPlayer();
        AdConfig adConfig;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // AdAnalytics is started here and stopped in onDestroy, so controller.destroy() at the
            // end of run stops it.
            AdAnalytics.init(this);
            adConfig = new AdConfig(this, "AdManager");
        }

        @Override
        protected void onDestroy() {
            AdAnalytics.destroy();
            super.onDestroy();
        }
    }

    @Test
    public void run() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        int banners = FirebaseRemoteConfig.getInstance().getKeysByPrefix("banner_").size();
        // Up to 200 rounds of about 50 ms each; with three banner_ keys the loop ends once three
        // Cache lines start with Download, and otherwise it gives up without failing.
        for (int wait = 0; wait < 200 && count("Cache", "Download") < banners; wait++) {
            idle(50);
        }
        printLog();

        // With no -Dplacements, splitting "" yields one empty string, so showAd is still called
        // once, with "".
        for (String placement : System.getProperty("placements", "").split(",")) {
            System.out.println("== showAd(" + placement + ") = " + game.adConfig.showAd(placement));
            // getNextStartedActivity removes the intent it returns, so a later placement does not
            // see this one's screen again.
            Intent screen = shadowOf(game).getNextStartedActivity();
            if (screen != null) {
                System.out.println("== started " + screen.getComponent().getClassName() + " " + screen.getExtras());
            }
            idle(1000);
            printLog();
        }
        controller.destroy();
    }

    /**
     * Runs queued main-looper work, lets background threads progress in real time, then runs
     * whatever they posted meanwhile.
     */
    private static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(String tag, String prefix) {
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(prefix)).count();
    }

    private void printLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Only entries from printed onward are visited, so nothing is printed twice.
        for (ShadowLog.LogItem log : logs.subList(printed, logs.size())) {
            if (TAGS.contains(log.tag)) {
                System.out.println("   " + log.tag + ": " + log.msg);
            }
        }
        printed = logs.size();
    }
}
