/*
 * Banner agent backed by MoPub. a(Activity, int, int) reads mopub_key and the size (default
 * 320x50) and rejects sizes over i.e() or i.d(). It then sets up a MoPubView with auto refresh off
 * and a y listener and loads it. Keywords from ay.u(activity).l() and location from ay.e(activity)
 * are added only when f_2.h is false, and keywords only when non-null.
 */
package com.appodeal.ads.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.ay;
import com.appodeal.ads.f_2;
import com.mopub.mobileads.MoPubView;

import org.json.JSONException;

public class x extends com.appodeal.ads.n {
    private static com.appodeal.ads.k c;
    private MoPubView d;

    /**
     * No b(key) call here; the holder comes from k.c() and is stored once, so later keys are
     * ignored.
     */
    public static com.appodeal.ads.k getInstance(String key, String[] impressionUrls) {
        if (c == null) {
            x agent = ay.a(impressionUrls) ? new x() : null;
            c = new com.appodeal.ads.k(key, agent).c();
        }
        return c;
    }

    @Override
    public void a(Activity activity, int adUnitIndex, int count) throws JSONException {
        String mopubKey = com.appodeal.ads.i.w.get(adUnitIndex).l.getString("mopub_key");
        int width = com.appodeal.ads.i.w.get(adUnitIndex).l.optInt("width", 320);
        b_4 = com.appodeal.ads.i.w.get(adUnitIndex).l.optInt("height", 50);
        if (width > com.appodeal.ads.i.e() || b_4 > com.appodeal.ads.i.d()) {
            com.appodeal.ads.i.a().b(adUnitIndex, count, c);
            return;
        }

        d = new MoPubView(activity);
        d.setAdUnitId(mopubKey);
        // Auto refresh is turned off before the listener is attached and the single loadAd call is
        // made.
        d.setAutorefreshEnabled(false);
        d.setBannerAdListener(new y(c, adUnitIndex, count));

        if (!f_2.h) {
            String keywords = ay.u(activity).l();
            if (keywords != null)
                d.setKeywords(keywords);
            d.setLocation(ay.e(activity));
        }
        d.loadAd();
    }

    @Override
    public void a(View view) {
        if (view instanceof MoPubView) {
            ((MoPubView)view).destroy();
        }
    }

    @Override
    public ViewGroup i() {
        return d;
    }
}
