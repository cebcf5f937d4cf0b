package com.appodeal.ads.networks;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the mediation core's page fetcher (an ad service; not rebuilt): a() fetches the url
 * with the cookie on a background thread, then tells the listener on the main thread the body and
 * the cookie that the server set, or that the fetch failed.
 */
public class x {
    public interface a {
        void a(Pair<String, String> bodyAndCookie, int adUnitIndex, int count);

        void a(int adUnitIndex, int count);
    }

    private final a listener;
    private final int adUnitIndex;
    private final int count;
    private final String url;
    private final String cookie;

    public x(a listener, int adUnitIndex, int count, String url, String cookie) {
        this.listener = listener;
        this.adUnitIndex = adUnitIndex;
        this.count = count;
        this.url = url;
        this.cookie = cookie;
    }

    public void a() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (cookie != null) {
                    connection.setRequestProperty("Cookie", cookie);
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    in.transferTo(body);
                }
                Pair<String, String> result = Pair.create(body.toString("UTF-8"), connection.getHeaderField("Set-Cookie"));
                main.post(() -> listener.a(result, adUnitIndex, count));
            } catch (Exception e) {
                com.appodeal.ads.Appodeal.a(e);
                main.post(() -> listener.a(adUnitIndex, count));
            }
        }).start();
    }
}
