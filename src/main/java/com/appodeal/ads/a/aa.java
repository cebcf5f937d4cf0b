/*
 * Banner agent that renders an HTML creative from the ad unit's settings in an MRAIDView.
 * getInstance builds one shared holder c on first call. a(Activity, int, int) reads html, width,
 * height and nurl, fits the size, then creates and loads the view. i() hands the view out, first
 * passing nurl to ay.a when it is non-empty.
 */
package com.appodeal.ads.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.ay;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDView;

public class aa extends com.appodeal.ads.n {
    private static com.appodeal.ads.k c;
    private MRAIDView d;
    private int e;
    private String f;

    /**
     * The holder is created once and kept in a static field, so later calls return it unchanged
     * whatever key they pass. The agent is null when ay.a(impressionUrls) is false.
     */
    public static com.appodeal.ads.k getInstance(String key, String[] impressionUrls) {
        if (c == null) {
            aa agent = ay.a(impressionUrls) ? new aa() : null;
            c = new com.appodeal.ads.k(key, agent);
        }
        return c;
    }

    @Override
    public void a(Activity activity, int adUnitIndex, int count) throws JSONException {
        a_3 = com.appodeal.ads.i.w.get(adUnitIndex).l.getString("html");
        e = Integer.parseInt(com.appodeal.ads.i.w.get(adUnitIndex).l.getString("width"));
        b_4 = Integer.parseInt(com.appodeal.ads.i.w.get(adUnitIndex).l.getString("height"));
        f = com.appodeal.ads.i.w.get(adUnitIndex).l.optString("nurl");
        // A banner that does not fit is scaled down to a height of 50, keeping its aspect ratio
        if (e > com.appodeal.ads.i.e() || b_4 > com.appodeal.ads.i.d()) {
            // Integer arithmetic: 640x100 becomes 320x50, and 700x120 becomes 291x50 after
            // truncation. If the scaled size still exceeds i.e() or i.d(), the method stops after
            // the same i.a().b call that ad.onFailedToReceiveAd makes.
            e = e * 50 / b_4;
            b_4 = 50;
            if (e > com.appodeal.ads.i.e() || b_4 > com.appodeal.ads.i.d()) {
                com.appodeal.ads.i.a().b(adUnitIndex, count, c);
                return;
            }
        }
        d = a(activity, c, adUnitIndex, count, null, 0L, e, b_4, true);
        d.load();
    }

    @Override
    public void a(View view) {
        if (view instanceof MRAIDView) {
            ((MRAIDView) view).destroy();
        }
    }

    @Override
    public ViewGroup i() {
        // f comes from optString, which yields an empty string when nurl is missing, so no call is
        // made in that case.
        if (!f.isEmpty()) {
            ay.a(f, com.appodeal.ads.utils.p.a);
        }
        return d;
    }

    @Override
    public int j() {
        // Uses the width as possibly scaled during load, multiplied by ay.i(Appodeal.d_3) and
        // rounded.
        return Math.round(e * ay.i(Appodeal.d_3));
    }

    @Override
    public boolean m() {
        return true;
    }
}
