/*
 * Covers AdConfig and the cross-promo cache through the shared base. start writes a remote config
 * and waits for Download lines; each test then calls showAd on placements. Outcomes are read from
 * started intents, Appodeal, FirebaseAnalytics and Unity log lines, and the server's hit counts.
 * The tests cover asset downloads and their failures, choosing mediation or cross-promo by part,
 * per-placement timeouts, waterfall limits, the every-nth IAP banner, disableAds, and counts and
 * timers that carry over to a new AdConfig.
 */
package chin.chin.adlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdConfigTest extends GameTestBase {

    @Test
    public void startUpDownloadsTheBannersOfAppsNotInstalled() throws Exception {
        // Makes the package manager list app.inst as a launchable app, so the banner whose appId
        // is app.inst is skipped.
        ResolveInfo installed = new ResolveInfo();
        installed.activityInfo = new android.content.pm.ActivityInfo();
        installed.activityInfo.packageName = "app.inst";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), installed);
        // s1 downloads, inst is installed, nf gets a 404 and bad points at a port the base server
        // does not use; that leaves three Download lines to wait for.
        String config = "{" + banner("s1", "interstitial", "s1.png", "") + ", "
                + banner("inst", "interstitial", "inst.png", "") + ", "
                + banner("nf", "interstitial", "missing.png", "") + ", "
                + "'banner_bad': {'type': 'interstitial', 'assetUrl': 'http://127.0.0.1:1/bad.png'}}";
        start(config, 3);

        File cached = new File(DownloadCache.getCacheDir(), "s1.png");
        assertArrayEquals(png(), Files.readAllBytes(cached.toPath()));
        assertEquals(cached.getAbsolutePath(), CrossPromo.getAssetPath("s1"));
        assertTrue(events("cp_loaded").contains("cp_loaded bannerId=s1"));
        assertTrue(events("cp_failedtoload").contains("cp_failedtoload bannerId=bad"));
        // a page the server does not have is no asset
        assertTrue(events("cp_failedtoload").contains("cp_failedtoload bannerId=nf"));
        assertNull(CrossPromo.getAssetPath("nf"));
        // inst was never requested, and it cannot be shown.
        assertNull(hits.get("/inst.png"));
        assertFalse(CrossPromo.show(game, null, "p", "inst"));

        // a fresh file is used again, not downloaded
        start(config, 3);
        assertEquals(1, (int) hits.get("/s1.png"));
    }

    @Test
    public void showAdPicksBySectionWeightsAndTimers() throws Exception {
        // A crossPromo section whose part is filled in by String.format, with w1 in its waterfall.
        String crossPromo = "'crossPromo': {'part': %d, 'settings': {'waterfall': [{'id': 'w1', 'n': 9}]}}";
        // med weighs mediation 1 against cross-promo 0 and cp the other way round, so each always
        // picks one side; later and cplater have a 1 s timeout.
        AdConfig adConfig = start("{" + banner("w1", "interstitial", "w1.png", "") + ", "
                + "'adcfg_med': {'mediation': {'part': 1, 'settings': {'type': 'interstitial'}}, "
                + String.format(crossPromo, 0) + "}, "
                + "'adcfg_cp': {'mediation': {'part': 0, 'settings': {'type': 'interstitial'}}, "
                + String.format(crossPromo, 1) + "}, "
                + "'adcfg_later': {'mediation': {'part': 1, 'settings': {'type': 'interstitial', 'timeout': 1}}}, "
                + "'adcfg_cplater': {'crossPromo': {'settings': {'timeout': 1, 'waterfall': [{'id': 'w1', 'n': 9}]}}}}", 1);

        assertTrue(adConfig.showAd("med"));
        assertEquals(1, logs("Appodeal", "StandIn onInterstitialShown").size());
        assertNull(started());

        assertTrue(adConfig.showAd("cp"));
        assertEquals("w1", started().getStringExtra("bannerId"));
        assertEquals(1, logs("Appodeal", "StandIn onInterstitialShown").size());

        // Both timed placements refuse at first. After 1.1 s each shows once, and later refuses
        // again right after its show.
        assertFalse(adConfig.showAd("later"));
        assertFalse(adConfig.showAd("cplater"));
        sleep(1100);
        assertTrue(adConfig.showAd("later"));
        assertFalse(adConfig.showAd("later"));
        assertEquals(2, logs("Appodeal", "StandIn onInterstitialShown").size());
        assertTrue(adConfig.showAd("cplater"));
        assertEquals("w1", started().getStringExtra("bannerId"));
    }

    @Test
    public void showAdWithoutAUsableConfigShowsNothing() throws Exception {
        // A missing key, an empty string, broken JSON and a JSON array each make showAd return
        // false.
        AdConfig adConfig = start("{'adcfg_empty': '', 'adcfg_bad': '{not json', 'adcfg_array': [1]}", 0);
        for (String placement : Arrays.asList("missing", "empty", "bad", "array")) {
            assertFalse(placement, adConfig.showAd(placement));
        }
    }

    @Test
    public void mediationAdClosedInTheAdLogTellsUnityAndOffersThePlacementsIapBanner() throws Exception {
        // AdClosed is expected to follow the mediation's closed line in the ad log, so the watcher
        // has to be running.
        startWatcher();
        // Interstitial mediation that offers the IAP banner on every 2nd show, with close 3.
        String interstitial = "{'mediation': {'settings': {'type': 'interstitial'}}, "
                + "'iapBanner': {'module': 2, 'imageUrl': 'iap.png', 'close': 3}}";
        AdConfig adConfig = start("{'adcfg_m': " + interstitial + ", 'adcfg_n': " + interstitial + ", "
                + "'adcfg_v': {'mediation': {'settings': {'type': 'video'}}, "
                + "'iapBanner': {'module': 1, 'imageUrl': 'iap.png', 'close': 3}}}", 0);
        String closed = unityObject + ".AdClosed()";
        String iap = unityObject + ".ShowIapBanner(iap.png|3)";

        assertTrue(adConfig.showAd("m"));
        assertEquals(1, logs("Appodeal", "StandIn onInterstitialShown").size());
        waitFor(() -> unity().contains(closed));
        assertTrue(adConfig.showAd("n"));
        waitFor(() -> unity().size() == 2);
        assertTrue(adConfig.showAd("m"));
        waitFor(() -> unity().size() == 4);
        // m's first show gives AdClosed and n's first show gives another AdClosed. m's second show
        // adds ShowIapBanner before its AdClosed, so the count is kept per placement.
        assertEquals(Arrays.asList(closed, closed, iap, closed), unity());

        assertTrue(adConfig.showAd("v"));
        assertEquals(1, logs("Appodeal", "StandIn onRewardedVideoShown").size());
        waitFor(() -> unity().size() == 6);
        // Module 1 offers the IAP banner on the video's first show, as the entry right after the
        // four above.
        assertEquals(iap, unity().get(4));
    }

    @Test
    public void waterfallTakesEachBannerUpToItsLimitThenStartsAgain() throws Exception {
        // gone has no banner, so the order runs wa twice, skips gone, shows wb once, then starts
        // over with wa.
        AdConfig adConfig = start("{" + banner("wa", "interstitial", "wa.png", "") + ", "
                + banner("wb", "interstitial", "wb.png", "") + ", "
                + "'adcfg_cp': {'crossPromo': {'settings': {'close': 2, 'waterfall': "
                + "[{'id': 'wa', 'n': 2}, {'id': 'gone', 'n': 5}, {'id': 'wb', 'n': 1}]}}}}", 2);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            assertTrue(adConfig.showAd("cp"));
            Intent intent = started();
            assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(2f, intent.getFloatExtra("time", 0), 0);
            shown.add(intent.getStringExtra("bannerId"));
        }
        assertEquals(Arrays.asList("wa", "wa", "wb", "wa"), shown);
    }

    @Test
    public void everyNthOfferPerPlacementShowsTheIapBanner() throws Exception {
        AdConfig adConfig = start("{'adcfg_a': {'iapBanner': {'module': 3, 'imageUrl': 'iap.png', 'close': 5}}, "
                + "'adcfg_b': {'iapBanner': {'module': 3, 'imageUrl': 'iap.png', 'close': 5}}}", 0);
        List<Boolean> results = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            results.add(adConfig.showAd("a"));
        }
        assertEquals(Arrays.asList(false, false, true, false, false, true), results);
        // b's first call shares no count with a, so it returns false.
        assertFalse(adConfig.showAd("b"));
        // Two IAP banners, for a's 3rd and 6th calls, each passing the image and close 5.
        assertEquals(2, unity().size());
        assertEquals(unityObject + ".ShowIapBanner(iap.png|5)", unity().get(0));
    }

    @Test
    public void disabledAdsNeverShowMediation() throws Exception {
        AdConfig adConfig = start("{'adcfg_m': {'mediation': {'settings': {'type': 'interstitial'}}}}", 0);
        adConfig.disableAds();
        assertFalse(adConfig.showAd("m"));
        // After disableAds, no Appodeal line starting with StandIn is logged at all.
        assertTrue(logs("Appodeal", "StandIn").isEmpty());
    }

    @Test
    public void countsAndTimersSurviveARestart() throws Exception {
        // 1 s mediation timeout plus an IAP banner every 3rd offer.
        String config = "{'adcfg_a': {'mediation': {'settings': {'type': 'interstitial', 'timeout': 1}}, "
                + "'iapBanner': {'module': 3, 'imageUrl': 'iap.png', 'close': 5}}}";
        AdConfig first = start(config, 0);
        assertFalse(first.showAd("a"));
        assertFalse(first.showAd("a"));
        sleep(1100);

        // A fresh AdConfig started after the timeout shows mediation, and on its next call the IAP
        // banner, so the count and the timer carry over from the first instance.
        AdConfig second = start(config, 0);
        assertTrue(second.showAd("a"));
        assertEquals(1, logs("Appodeal", "StandIn onInterstitialShown").size());
        assertTrue(second.showAd("a"));
        assertEquals(unityObject + ".ShowIapBanner(iap.png|5)", unity().get(0));
    }
}
