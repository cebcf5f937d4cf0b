/*
 * Banner agent that fetches an HTML creative from a URL before showing it in an MRAIDView.
 * a(Activity, int, int) reads url, width and height (defaulting to 320x50), rejects sizes over
 * i.e() or i.d(), and starts a networks.x request with this agent as its callback. The reply comes
 * back through the two networks.x.a methods. a(int, int) forwards to i.a().b, while a(Pair, int,
 * int) stores the HTML in a_3 and builds and loads the view.
 */
package com.appodeal.ads.a;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.ay;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDView;

public class ab extends com.appodeal.ads.n implements com.appodeal.ads.networks.x.a {
    private static com.appodeal.ads.k c;
    private MRAIDView d;
    private int e;

    public static com.appodeal.ads.k getInstance(String key, String[] impressionUrls) {
        if (c == null) {
            ab agent = ay.a(impressionUrls) ? new ab() : null;
            c = new com.appodeal.ads.k(key, agent);
        }
        return c;
    }

    /**
     * Each request carries the current networks.w.a value, which a(Pair, int, int) fills from the
     * first reply that supplies one.
     */
    com.appodeal.ads.networks.x a(int adUnitIndex, int count, String url) {
        return new com.appodeal.ads.networks.x(this, adUnitIndex, count, url, com.appodeal.ads.networks.w.a);
    }

    @Override
    public void a(int adUnitIndex, int count) {
        com.appodeal.ads.i.a().b(adUnitIndex, count, c);
    }

    @Override
    public void a(Activity activity, int adUnitIndex, int count) throws JSONException {
        String url = com.appodeal.ads.i.w.get(adUnitIndex).l.getString("url");
        e = com.appodeal.ads.i.w.get(adUnitIndex).l.optInt("width", 320);
        b_4 = com.appodeal.ads.i.w.get(adUnitIndex).l.optInt("height", 50);

        if (e > com.appodeal.ads.i.e() || b_4 > com.appodeal.ads.i.d()) {
            com.appodeal.ads.i.a().b(adUnitIndex, count, c);
            return;
        }
        a(adUnitIndex, count, url).a();
    }

    @Override
    public void a(Pair<String, String> pair, int adUnitIndex, int count) {
        try {
            // networks.w.a is set only once, from the first non-null second value; later replies
            // never overwrite it.
            if (com.appodeal.ads.networks.w.a == null && pair.second != null) {
                com.appodeal.ads.networks.w.a = pair.second;
            }
            String html = pair.first;
            a_3 = html;

            // Uses Appodeal.c_3 because this callback receives no activity. Any exception while
            // building or loading goes to Appodeal.a and then to i.a().b.
            d = a(Appodeal.c_3, c, adUnitIndex, count, null, 0L, this.e, b_4, true);
            d.load();
        } catch (Exception e) {
            Appodeal.a(e);
            com.appodeal.ads.i.a().b(adUnitIndex, count, c);
        }
    }

    @Override
    public void a(View view) {
        if (view instanceof MRAIDView) {
            ((MRAIDView) view).destroy();
        }
    }

    @Override
    public ViewGroup i() {
        return d;
    }
}
