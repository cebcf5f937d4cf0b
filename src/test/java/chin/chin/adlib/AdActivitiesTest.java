/*
 * Drives the ad screens that showAd starts. Each test writes a remote config with
 * GameTestBase.banner, waits for the given number of asset downloads, and builds
 * InterstitialActivity or VideoAdActivity from the started intent. The tests check the close
 * button's delay, back handling, the tap to the promoted app, early finishing on an unusable
 * intent, and the video's hand-off to the interstitial named by afterId. Results are read from the
 * FirebaseAnalytics and Unity log lines that the base class collects.
 */
package chin.chin.adlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

public class AdActivitiesTest extends GameTestBase {

    /**
     * Starts the plug-in, waits for downloads asset downloads, requires showAd on placement cp to
     * succeed and returns the intent it started.
     */
    private Intent showCrossPromo(String config, int downloads) throws Exception {
        AdConfig adConfig = start(config, downloads);
        assertTrue(adConfig.showAd("cp"));
        return started();
    }

    /**
     * Banner ia is an interstitial and ix is of type banner; placement x offers only ix, and cp
     * offers only ia with close 2. Both assets download, hence the 2 passed to start.
     */
    private String interstitials() {
        return "{" + banner("ia", "interstitial", "ia.png", "") + ", " + banner("ix", "banner", "ix.png", "") + ", "
                + "'adcfg_x': {'crossPromo': {'settings': {'waterfall': [{'id': 'ix', 'n': 9}]}}}, "
                + "'adcfg_cp': {'crossPromo': {'settings': {'close': 2, 'waterfall': [{'id': 'ia', 'n': 9}]}}}}";
    }

    @Test
    public void interstitialShowsTheCachedImageThenItsCloseButton() throws Exception {
        AdConfig adConfig = start(interstitials(), 2);
        // a banner of a type that no screen shows is not shown, and waits for no close
        assertFalse(adConfig.showAd("x"));
        assertTrue(adConfig.showAd("cp"));
        Intent intent = started();
        // Hits on the asset so far; the unchanged count after building the screen shows the image
        // came from the cache rather than a new request.
        int downloads = hits.get("/ia.png");
        InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        BitmapDrawable image = (BitmapDrawable) ((ImageView) ad.findViewById(R.id.ad_image)).getDrawable();
        // 40 is the width of the image that png() serves.
        assertEquals(40, image.getBitmap().getWidth());
        assertEquals(downloads, (int) hits.get("/ia.png"));

        View close = ad.findViewById(R.id.close_button);
        assertEquals(View.INVISIBLE, close.getVisibility());
        // With close 2 in the config, the button is still hidden after 1999 ms of main-looper time
        // and shows after one more millisecond, so the delay is exactly 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(View.INVISIBLE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.VISIBLE, close.getVisibility());

        // Back does not finish the screen here; the close button does.
        ad.onBackPressed();
        assertFalse(ad.isFinishing());
        close.performClick();
        assertTrue(ad.isFinishing());
        assertTrue(events("cp_closed").contains("cp_closed bannerId=ia placement=cp"));
        // Closing sends exactly one Unity call, AdClosed, to this game's object.
        assertEquals(Arrays.asList(unityObject + ".AdClosed()"), unity());
    }

    @Test
    public void anAdThatCannotBeSetUpClosesAtOnce() throws Exception {
        Intent intent = showCrossPromo(interstitials(), 2);
        // Without the url extra the interstitial finishes during setup and still sends AdClosed; a
        // VideoAdActivity built from an empty intent finishes the same way.
        intent.removeExtra("url");
        assertTrue(Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get().isFinishing());
        assertEquals(unityObject + ".AdClosed()", unity().get(0));
        assertTrue(Robolectric.buildActivity(VideoAdActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void tapOnTheInterstitialOpensThePromotedApp() throws Exception {
        InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class,
                showCrossPromo(interstitials(), 2)).setup().get();
        // A tap on the layout opens the banner's appUrl, logs cp_clicked, sends AdClosed and
        // finishes the screen.
        ad.findViewById(R.id.layout).performClick();

        Intent view = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=app.ia", view.getDataString());
        assertTrue(events("cp_clicked").contains("cp_clicked bannerId=ia placement=cp"));
        assertEquals(unityObject + ".AdClosed()", unity().get(0));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void videoPlaysTheCachedFileThenOpensTheInterstitialOfAfterId() throws Exception {
        // va is a video whose afterId names the interstitial vi; skip 4 in cp's settings reaches
        // the intent as the time extra 4.
        Intent intent = showCrossPromo("{" + banner("va", "video", "va.mp4", ", 'afterId': 'vi'") + ", "
                + banner("vi", "interstitial", "vi.png", "") + ", "
                + "'adcfg_cp': {'crossPromo': {'settings': {'skip': 4, 'waterfall': [{'id': 'va', 'n': 9}]}}}}", 2);
        assertEquals(VideoAdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4f, intent.getFloatExtra("time", 0), 0);

        String cached = CrossPromo.getAssetPath("va");
        // Registers a 3000 ms media for the cached path, with a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(3000, 100));
        // Each player created from here on reports a 640x360 video.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
        VideoAdActivity ad = Robolectric.buildActivity(VideoAdActivity.class, intent).setup().get();
        SurfaceView surface = ad.findViewById(R.id.surface_view);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake surface calls no callbacks itself, so each registered one is told
        // surfaceCreated by hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // 200 ms covers the 100 ms preparation, yet cp_shown is still absent; it comes only with
        // the size callback below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(events("cp_shown").isEmpty());
        // the media framework tells the video's size
        ad.onVideoSizeChanged((MediaPlayer) null, 640, 360);
        assertTrue(events("cp_shown").contains("cp_shown bannerId=va placement=cp"));
        assertTrue(events("cp_finished").isEmpty());

        // Four seconds after the size callback, cp_finished is logged and the screen has started
        // interstitial vi with a time extra of 0, then finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(events("cp_finished").contains("cp_finished bannerId=va placement=cp"));
        Intent next = shadowOf(ad).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("vi", next.getStringExtra("bannerId"));
        assertEquals(0f, next.getFloatExtra("time", -1), 0);
        assertTrue(ad.isFinishing());
    }
}
