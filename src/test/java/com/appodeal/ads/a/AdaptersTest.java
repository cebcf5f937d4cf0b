package com.appodeal.ads.a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.UserSettings;
import com.appodeal.ads.f_2;
import com.appodeal.ads.i;
import com.appodeal.ads.k;
import com.appodeal.ads.n;
import com.mopub.mobileads.MoPubView;
import com.sun.net.httpserver.HttpServer;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;

/**
 * The mediation core's part: the ad unit in i.w, the agent's load, the banner from i().
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Appodeal.d_3 is the context that i.e() and i.d() read the screen size from, so it must
        // point at a live activity before any adapter loads.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Appodeal.c_3 = activity;
        Appodeal.d_3 = activity;
        // i.t and f_2.h are static and some tests set them to true, so they are reset here to keep
        // one test from changing the outcome of the next.
        i.t = false;
        f_2.h = false;
    }

    /** Loads the unit (single quotes stand for double ones) and returns what i.a() was told. */
    private String load(k holder, String unit) throws Exception {
        // Clearing i.w and adding just this unit makes it index 0, which is why every expected
        // line reads "... 0 1 <key>".
        i.w.clear();
        i.w.add(new i.Unit(new JSONObject(unit.replace('\'', '"'))));
        // told is shared by every test, so earlier callbacks are dropped before this load.
        i.a().told.clear();
        holder.getAgent().a(activity, 0, 1);
        // Each round idles the main looper and then sleeps 50 ms, for up to about 5 seconds. This
        // lets answers that background fetches post to the main thread arrive. The loop stops at
        // the first callback, and an empty string comes back if none came.
        for (int wait = 0; wait < 100 && i.a().told.isEmpty(); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return String.join(", ", i.a().told);
    }

    /**
     * Width and height come from the layout params, in pixels, so an MRAID banner of 320x50 dp
     * reads "640x100" at xhdpi density 2.
     */
    private static String size(ViewGroup view) {
        return view.getLayoutParams().width + "x" + view.getLayoutParams().height;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aaScalesAnOversizeMraidBannerToHeight50() throws Exception {
        k holder = aa.getInstance("aa", new String[] {"https://imp"});
        // A second getInstance with another key is expected to return the same holder, and later
        // callbacks still carry the first key "aa".
        assertSame(holder, aa.getInstance("other", null));
        n agent = holder.getAgent();

        assertEquals("loaded 0 1 aa", load(holder, "{'html': '<b>ad</b>', 'width': '320', 'height': '50', 'nurl': 'http://n'}"));
        assertEquals("<b>ad</b>", agent.a_3);
        assertEquals(640, agent.j());
        // The win notice url must not have been tracked while loading; ay.a only logs it as "track
        // a: <url>".
        assertTrue(ShadowLog.getLogsForTag("Appodeal").stream().noneMatch(log -> log.msg.contains("http://n")));
        ViewGroup banner = agent.i();
        // Asking for the banner with i() is what is expected to fire the win notice.
        assertTrue(ShadowLog.getLogsForTag("Appodeal").stream().anyMatch(log -> log.msg.equals("track a: http://n")));
        assertEquals("640x100", size(banner));
        i.a().told.clear();
        banner.performClick();
        assertEquals("[clicked 0 aa]", i.a().told.toString());

        // A 600x100 creative scaled to height 50 becomes 300x50 dp, which is 600x100 px at density
        // 2, and b_4 holds the 50.
        assertEquals("loaded 0 1 aa", load(holder, "{'html': 'x', 'width': '600', 'height': '100'}"));
        assertEquals(50, agent.b_4);
        assertEquals("600x100", size(agent.i()));
        assertEquals("failed 0 1 aa", load(holder, "{'html': 'x', 'width': '1000', 'height': '100'}"));
        assertEquals("failed 0 1 aa", load(holder, "{'html': '', 'width': '320', 'height': '50'}"));
    }

    @Test
    public void abFetchesTheBannersPageAndKeepsTheFirstCookie() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<p>page</p>".getBytes();
            // Every answer sets the cookie "visit=<path>", and only "/page" gets 200. networks.x
            // turns any other status into an IOException and so into a failure callback.
            exchange.getResponseHeaders().add("Set-Cookie", "visit=" + exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/page") ? 200 : 404, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // The cookie store is static, so it is cleared before the first fetch.
            com.appodeal.ads.networks.w.a = null;
            k holder = ab.getInstance("ab", null);
            assertSame(holder, ab.getInstance("other", null));
            assertEquals("loaded 0 1 ab", load(holder, "{'url': '" + url + "/page'}"));
            assertEquals("<p>page</p>", holder.getAgent().a_3);
            assertEquals("320x50", size(holder.getAgent().i()));
            assertEquals("visit=/page", com.appodeal.ads.networks.w.a);

            assertEquals("failed 0 1 ab", load(holder, "{'url': '" + url + "/missing'}"));
            assertEquals("failed 0 1 ab", load(holder, "{'url': '" + url + "/page', 'width': 1000}"));
            assertEquals("loaded 0 1 ab", load(holder, "{'url': '" + url + "/page?again'}"));
            assertEquals("visit=/page", com.appodeal.ads.networks.w.a);
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave the port
            // bound.
            server.stop(0);
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void acAndVShow320x50BannersOffALargeTablet() throws Exception {
        // With the tablet flag set but an xhdpi screen, the test still expects 320x50 dp (640x100
        // px) and a b_4 of 50.
        i.t = true;
        k startApp = ac.getInstance("ac", null);
        assertSame(startApp, ac.getInstance("other", null));
        assertEquals("loaded 0 1 ac", load(startApp, "{'app_id': 'app'}"));
        assertEquals(50, startApp.getAgent().b_4);
        assertEquals("640x100", size(startApp.getAgent().i()));
        assertEquals("failed 0 1 ac", load(startApp, "{'app_id': ''}"));

        k millennial = v.getInstance("v", null);
        assertSame(millennial, v.getInstance("other", null));
        assertEquals("loaded 0 1 v", load(millennial, "{'placement_id': 'place'}"));
        assertEquals("640x100", size(millennial.getAgent().i()));
        i.a().told.clear();
        millennial.getAgent().i().performClick();
        assertEquals("[clicked 0 v]", i.a().told.toString());
        assertEquals("failed 0 1 v", load(millennial, "{'placement_id': ''}"));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void acAndVShow728x90BannersOnALargeTablet() throws Exception {
        i.t = true;
        assertEquals("loaded 0 1 ac", load(ac.getInstance("ac", null), "{'app_id': 'app'}"));
        assertEquals("728x90", size(ac.getInstance("ac", null).getAgent().i()));
        assertEquals("loaded 0 1 v", load(v.getInstance("v", null), "{'placement_id': 'place'}"));
        assertEquals("728x90", size(v.getInstance("v", null).getAgent().i()));

        // The same screen without the tablet flag is expected to fall back to 320x50.
        i.t = false;
        load(ac.getInstance("ac", null), "{'app_id': 'app'}");
        assertEquals("320x50", size(ac.getInstance("ac", null).getAgent().i()));
        load(v.getInstance("v", null), "{'placement_id': 'place'}");
        assertEquals("320x50", size(v.getInstance("v", null).getAgent().i()));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void aeLoadsOnlyTheYandexSizes() throws Exception {
        i.t = true;
        k holder = ae.getInstance("ae", null);
        assertSame(holder, ae.getInstance("other", null));
        String unit = "{'metrica_id': 'm', 'block_id': 'b'";
        assertEquals("loaded 0 1 ae", load(holder, unit + "}"));
        // assertSame compares the view's size against the library's AdSize constants by identity.
        assertSame(AdSize.BANNER_728x90, ((AdView) holder.getAgent().i()).getAdSize());
        assertEquals("loaded 0 1 ae", load(holder, unit + ", 'width': 320, 'height': 50}"));
        assertSame(AdSize.BANNER_320x50, ((AdView) holder.getAgent().i()).getAdSize());
        assertEquals(50, holder.getAgent().b_4);
        // The test expects 300x250 to fail, as do an empty block id and, once i.t is false, a unit
        // with no size given.
        assertEquals("failed 0 1 ae", load(holder, unit + ", 'width': 300, 'height': 250}"));
        assertEquals("failed 0 1 ae", load(holder, "{'metrica_id': 'm', 'block_id': '', 'width': 320, 'height': 50}"));
        i.t = false;
        assertEquals("failed 0 1 ae", load(holder, unit + "}"));
    }

    @Test
    public void aePhoneRefuses728x90() throws Exception {
        // setUp leaves i.t false, so a unit without a size is expected to fail on a phone.
        assertEquals("failed 0 1 ae", load(ae.getInstance("ae", null), "{'metrica_id': 'm', 'block_id': 'b'}"));
    }

    @Test
    public void agTurnsTheSspAnswerIntoMraidMarkup() throws Exception {
        k holder = ag.getInstance("ag", null);
        assertSame(holder, ag.getInstance("other", null));
        String unit = "{'ssp_token': 't', 'app_key': 'k', 'app_id': 'a', 'w': 320, 'h': 50}";
        // The quotes inside the target check that the url reaches the script as a quoted JSON
        // string.
        String target = "http://t/?q=\"x\"";

        answer("{'image_url': 'http://img/a<b>&c.png', 'target_url': " + JSONObject.quote(target)
                + ", 'w': 728, 'h': 90, 'imp_trackers': ['http://i']}");
        assertEquals("loaded 0 1 ag", load(holder, unit));
        String html = holder.getAgent().a_3;
        assertTrue(html, html.contains("var impressionTrackers = [\"http:\\/\\/i\"]; "));
        assertTrue(html, html.contains("var clickTrackers = []; "));
        assertTrue(html, html.contains("var targetLink = " + JSONObject.quote(target) + "; "));
        // The image url must be HTML-escaped inside the single-quoted src attribute.
        assertTrue(html, html.contains("src='http://img/a&lt;b&gt;&amp;c.png'"));
        assertEquals("728x90", size(holder.getAgent().i()));

        // An answer sized 300x250 is expected to give a 320x50 banner.
        answer("{'image_url': 'http://img', 'target_url': 'http://t', 'w': 300, 'h': 250}");
        assertEquals("loaded 0 1 ag", load(holder, unit));
        assertEquals("320x50", size(holder.getAgent().i()));

        // An empty image url and a missing target_url are each expected to fail.
        answer("{'image_url': '', 'target_url': 'http://t', 'w': 320, 'h': 50}");
        assertEquals("failed 0 1 ag", load(holder, unit));
        answer("{'image_url': 'http://img', 'w': 320, 'h': 50}");
        assertEquals("failed 0 1 ag", load(holder, unit));
    }

    /**
     * Writes the SSP answer to a temp file, with single quotes turned into double quotes.
     * networks.ad.a() reads the file named by "ssp.answer" on each request, and unparsable content
     * makes it report failure.
     */
    private static void answer(String json) throws Exception {
        File file = File.createTempFile("ssp", ".json");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json.replace('\'', '"'));
        }
        System.setProperty("ssp.answer", file.getPath());
    }

    @Test
    public void xSetsKeywordsAndLocationUnlessForbidden() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // ay.e returns the first non-null last-known location across providers, so this GPS fix is
        // the one expected on the banner.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        UserSettings.setKeywords("m_age:30");
        k holder = x.getInstance("x", null);
        assertSame(holder, x.getInstance("other", null));

        assertEquals("loaded 0 1 x", load(holder, "{'mopub_key': 'key'}"));
        MoPubView banner = (MoPubView) holder.getAgent().i();
        assertEquals("m_age:30", banner.getKeywords());
        assertEquals(location.getProvider(), banner.getLocation().getProvider());

        // With f_2.h set, neither keywords nor location may reach the banner.
        f_2.h = true;
        assertEquals("loaded 0 1 x", load(holder, "{'mopub_key': 'key'}"));
        banner = (MoPubView) holder.getAgent().i();
        assertNull(banner.getKeywords());
        assertNull(banner.getLocation());

        assertEquals("failed 0 1 x", load(holder, "{'mopub_key': 'key', 'width': 728, 'height': 90}"));
        // After a failed load, i() is expected to still return the banner from the last successful
        // load.
        assertSame(banner, holder.getAgent().i());
        assertEquals("failed 0 1 x", load(holder, "{'mopub_key': ''}"));
    }
}
