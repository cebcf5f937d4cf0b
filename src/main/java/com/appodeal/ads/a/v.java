/*
 * Banner agent backed by the Millennial Media InlineAd API. a(Activity, int, int) gives up below
 * API 16 and reads placement_id. It then wraps the ad in a FrameLayout sized for 728x90 or 320x50,
 * initialises MMSDK and networks.r, and creates the InlineAd with a w listener before requesting
 * it. i() returns the FrameLayout d, not the InlineAd. The six-argument a overload hands the
 * container's activity to networks.r before delegating to the superclass.
 */
package com.appodeal.ads.a;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appodeal.ads.ay;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMLog;
import com.millennialmedia.MMSDK;

public class v extends com.appodeal.ads.n {
    private static com.appodeal.ads.k c;
    private FrameLayout d;
    private InlineAd e;

    public static com.appodeal.ads.k getInstance(String key, String[] impressionUrls) {
        if (c == null) {
            com.appodeal.ads.n agent = null;
            if (ay.a(impressionUrls)) {
                agent = new v();
                agent.b(key);
            }
            c = new com.appodeal.ads.k(key, agent).c();
        }
        return c;
    }

    @Override
    public void a(Activity activity, int adUnitIndex, int count) {
        try {
            // Millennial Media needs API level 16 or higher
            if (Build.VERSION.SDK_INT < 16) {
                com.appodeal.ads.i.a().b(adUnitIndex, count, c);
                return;
            }

            // A missing placement_id throws JSONException before the inner try, so it escapes
            // through rethrow instead of reaching i.a().b.
            String placementId = com.appodeal.ads.i.w.get(adUnitIndex).l.getString("placement_id");

            try {
                d = new FrameLayout(activity);

                float screenWidth = ay.g(activity);
                float screenHeight = ay.h(activity);
                InlineAd.InlineAdMetadata inlineAdMetadata = new InlineAd.InlineAdMetadata();
                // Same size rule as ac: 728x90 needs i.t and a screen of at least 728 by more than
                // 720, and the container's layout size is scaled by ay.i(activity).
                if (com.appodeal.ads.i.t && screenWidth >= 728 && screenHeight > 720) {
                    inlineAdMetadata.setAdSize(InlineAd.AdSize.LEADERBOARD);
                    b_4 = 90;
                    d.setLayoutParams(new ViewGroup.LayoutParams(Math.round(728 * ay.i(activity)),
                            Math.round(b_4 * ay.i(activity))));
                } else {
                    inlineAdMetadata.setAdSize(InlineAd.AdSize.BANNER);
                    b_4 = 50;
                    d.setLayoutParams(new ViewGroup.LayoutParams(Math.round(320 * ay.i(activity)),
                            Math.round(b_4 * ay.i(activity))));
                }

                // MMSDK is initialised with the application before the instance is created. Any
                // exception from here through the request, such as from createInstance, goes to
                // i.a().b instead of propagating.
                MMSDK.initialize(activity.getApplication());
                com.appodeal.ads.networks.r.a(activity);
                e = InlineAd.createInstance(placementId, d);
                e.setListener(new w(c, adUnitIndex, count));
                e.request(inlineAdMetadata);
            } catch (Exception ex) {
                com.appodeal.ads.i.a().b(adUnitIndex, count, c);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void a(Activity activity, com.appodeal.ads.k holder, int adUnitIndex,
                       com.appodeal.ads.i.b firstType, boolean enabled,
                       com.appodeal.ads.i.b secondType) {
        // Runs only after a load has built d and when its context is an Activity, passing both the
        // new activity and that one to networks.r; the superclass call always follows.
        if (d != null && d.getContext() instanceof Activity) {
            com.appodeal.ads.networks.r.a(activity, (Activity) d.getContext());
        }
        super.a(activity, holder, adUnitIndex, firstType, enabled, secondType);
    }

    @Override
    public void a(View view) { }

    @Override
    public void a(boolean enabled) {
        if (enabled)
            MMLog.setLogLevel(3);
        else
            MMLog.setLogLevel(4);
    }

    @Override
    public String c() {
        return com.appodeal.ads.networks.r.a();
    }

    @Override
    public ViewGroup i() {
        return d;
    }

    @Override
    public boolean m() {
        return true;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
