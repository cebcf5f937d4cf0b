/*
 * Checks how AdEventDispatcher turns Appodeal log lines into listener calls and analytics events.
 * After startWatcher, four lines are logged, and the test waits for two listener calls and one
 * ad_tapped event. AdAnalytics.destroy is then expected to stop the watcher, so a later shown line
 * adds no ad_shown event.
 */
package chin.chin.adlib;

import static org.junit.Assert.*;

import android.util.Log;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdAnalyticsTest extends GameTestBase {

    @Test
    public void adLogLinesBecomeAnalyticsEventsAndListenerCalls() {
        startWatcher();
        final List<String> told = new CopyOnWriteArrayList<>();
        AdEventDispatcher.addListener(new AdListener() {
            public void onLoaded(String type) { }
            public void onFailed(String type) { told.add("failed " + type); }
            public void onShown(String type, String network) { told.add("shown " + type + " " + network); }
            public void onClicked(String type, String network) { }
            public void onClosed(String type, String network) { }
            public void onFinished(String type, String network) { }
        });

        Log.d("Appodeal", "Net onInterstitialShown, eCPM: 1.5");
        // FailedToLoad reaches listeners as onFailed but not analytics.
        Log.d("Appodeal", "Other onBannerFailedToLoad, eCPM: 0.2");
        // A line without eCPM does not match, so it has no effect.
        Log.d("Appodeal", "Net onInterstitialShown without eCPM");
        // Tapped has no listener case but is still logged, as ad_tapped.
        Log.d("Appodeal", "Net onMrecTapped, eCPM: 3");
        waitFor(() -> told.size() == 2 && events("ad_tapped").size() == 1);
        assertEquals("[shown Interstitial Net, failed Banner]", told.toString());
        assertEquals("[ad_shown adType=Interstitial eCPM=1.5 network=Net]", events("ad_shown").toString());
        assertTrue(events("ad_failedtoload").isEmpty());

        AdAnalytics.destroy();
        Log.d("Appodeal", "Net onInterstitialShown, eCPM: 2.5");
        sleep(500);
        assertEquals(1, events("ad_shown").size());
    }
}
