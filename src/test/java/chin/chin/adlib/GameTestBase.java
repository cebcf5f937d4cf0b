/*
 * Shared setup for the plug-in's tests. One local HTTP server per JVM serves a 40x30 PNG for paths
 * ending in .png and a fixed byte string otherwise, answering 404 for paths starting with
 * /missing, and counts requests per path in hits. Each test gets a fresh GameActivity and its own
 * Unity object name. start writes the remote config and builds AdConfig, and the helpers read
 * results from Robolectric's log and the activity's started intents. waitFor and startWatcher poll
 * with real sleeps because downloads and the log watcher run on other threads.
 */
package chin.chin.adlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The game's side: an activity with its own mUnityPlayer, a remote config file, and an HTTP server
 * on 127.0.0.1 that serves the banners' assets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    public static class GameActivity extends Activity {
        UnityPlayer mUnityPlayer = new UnityPlayer();
    }

    static final byte[] VIDEO = "not really a video".getBytes();
    static String assets;
    /**
     * Request count per path; nothing here clears it, so tests compare against values read
     * earlier.
     */
    static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /**
     * Gives each test a distinct Unity object name, Game1, Game2 and so on, so unity() matches
     * only this test's calls.
     */
    private static int games;

    protected Activity game;
    protected String unityObject;

    @BeforeClass
    public static void serveAssets() throws IOException {
        // JUnit runs this once per subclass; the null check keeps a single server for the JVM.
        if (assets != null) return;
        // Port 0 lets the system pick a free port, which is read back into assets.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            byte[] body = path.endsWith(".png") ? png() : VIDEO;
            // The status is sent before the body; a 404 still carries a body.
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        assets = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    static byte[] png() throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        unityObject = "Game" + (++games);
    }

    @After
    public void stopAnalytics() {
        // Runs after every test, including failed ones, so AdAnalytics started by init does not
        // carry into the next test.
        AdAnalytics.destroy();
    }

    /** Writes the remote config (single quotes stand for double ones) and starts the plug-in. */
    AdConfig start(String config, int downloads) throws IOException {
        File file = File.createTempFile("remote-config", ".json");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(config.replace('\'', '"'));
        }
        System.setProperty("remoteconfig.file", file.getPath());
        // Counts Download lines from before construction, so with downloads 3 the wait ends after
        // three new lines, whatever earlier starts logged.
        int before = logs("Cache", "Download").size();
        AdConfig adConfig = new AdConfig(game, unityObject);
        waitFor(() -> logs("Cache", "Download").size() >= before + downloads);
        return adConfig;
    }

    /** An interstitial or video banner whose asset is name on the server. */
    static String banner(String id, String type, String name, String extra) {
        return "'banner_" + id + "': {'type': '" + type + "', 'appId': 'app." + id + "', 'appUrl': 'market://details?id=app."
                + id + "', 'assetUrl': '" + assets + name + "'" + extra + "}";
    }

    /** Starts the ad log's watcher and waits until it follows the log. */
    void startWatcher() {
        AdAnalytics.init(game);
        final List<String> seen = new ArrayList<>();
        AdListener probe = new AdListener() {
            public void onLoaded(String type) { seen.add(type); }
            public void onFailed(String type) { }
            public void onShown(String type, String network) { }
            public void onClicked(String type, String network) { }
            public void onClosed(String type, String network) { }
            public void onFinished(String type, String network) { }
        };
        AdEventDispatcher.addListener(probe);
        // Logs a probe line every 300 ms, up to 15 times (about 4.5 s), until the watcher calls
        // onLoaded, since lines logged before it follows the log are not seen.
        for (int i = 0; i < 15 && seen.isEmpty(); i++) {
            android.util.Log.d("Appodeal", "Probe onNativeLoaded, eCPM: 0");
            sleep(300);
        }
        // Removed so the probe does not record later lines.
        AdEventDispatcher.removeListener(probe);
        assertTrue("the ad log's watcher runs", !seen.isEmpty());
    }

    /** The messages logged under tag that start with prefix. */
    static List<String> logs(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) found.add(item.msg);
        }
        return found;
    }

    List<String> unity() {
        // Unity calls are logged under tag Unity as object.method(args), so the object's name plus
        // a dot selects this test's calls.
        return logs("Unity", unityObject + ".");
    }

    static List<String> events(String name) {
        // A space follows the event name in each line, so cp_shown does not also match longer
        // names that start with it.
        return logs("FirebaseAnalytics", name + " ");
    }

    Intent started() {
        return shadowOf(game).getNextStartedActivity();
    }

    static void waitFor(BooleanSupplier condition) {
        // Up to 100 rounds of 50 ms, about 5 s, each running posted main-looper work first. The
        // final idle and check turn a timeout into an assertion failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers and lambdas need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
