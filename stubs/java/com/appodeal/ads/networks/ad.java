package com.appodeal.ads.networks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the mediation core's SSP request (an ad service; not rebuilt): a() answers, on the
 * main thread, with the JSON object in the file that the system property "ssp.answer" names, or
 * tells the listener that there is none.
 */
public class ad {
    public interface a {
        void a(JSONObject answer, int adUnitIndex, int count, int requestResult);

        void a(int adUnitIndex, int count);
    }

    private final a listener;
    private final int adUnitIndex;
    private final int count;

    public ad(Activity activity, a listener, int adUnitIndex, int count, String sspToken, int type, String placeId,
              int width, int height, float floorPrice, String appKey, String appId, int attempt) {
        this.listener = listener;
        this.adUnitIndex = adUnitIndex;
        this.count = count;
    }

    public void a() {
        Handler main = new Handler(Looper.getMainLooper());
        String file = System.getProperty("ssp.answer");
        try {
            JSONObject answer = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
            main.post(() -> listener.a(answer, adUnitIndex, count, 0));
        } catch (Exception e) {
            main.post(() -> listener.a(adUnitIndex, count));
        }
    }
}
