/*
 * Banner agent backed by the StartApp SDK. a(Activity, int, int) initialises the SDK with the
 * unit's app_id, turns off the splash, and builds a BannerStandard whose events go to an ad
 * listener. It then sizes the banner to 728x90 or 320x50 and starts it through a reflective call.
 * Checked exceptions from the body are rethrown unchanged through rethrow, while failures of the
 * reflective call are only passed to Appodeal.a.
 */
package com.appodeal.ads.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.ay;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.bannerstandard.BannerStandard;
import com.startapp.android.publish.model.AdPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ac extends com.appodeal.ads.n {
    private static com.appodeal.ads.k c;
    private BannerStandard d;

    /**
     * Unlike aa, the new agent also gets b(key) before being wrapped. The holder is still created
     * once and reused for every later key.
     */
    public static com.appodeal.ads.k getInstance(String key, String[] impressionUrls) {
        if (c == null) {
            com.appodeal.ads.n agent = null;
            if (ay.a(impressionUrls)) {
                agent = new ac();
                agent.b(key);
            }
            c = new com.appodeal.ads.k(key, agent);
        }
        return c;
    }

    @Override
    public void a(Activity activity, int adUnitIndex, int count) {
        try {
            String appId = com.appodeal.ads.i.w.get(adUnitIndex).l.getString("app_id");
            StartAppSDK.init(activity, appId, false);
            StartAppAd.disableSplash();

            AdPreferences preferences = com.appodeal.ads.networks.y.a(activity);
            ad listener = new ad(c, adUnitIndex, count);
            d = new BannerStandard(activity, preferences, listener);
            float screenWidth = ay.g(activity);
            float screenHeight = ay.h(activity);
            // 728x90 is chosen only when i.t is set and ay.g and ay.h report at least 728 wide and
            // more than 720 high; a 1024x700 screen still gets 320x50.
            if (com.appodeal.ads.i.t && screenWidth >= 728 && screenHeight > 720) {
                b_4 = 90;
                // Layout sizes are the nominal banner size multiplied by ay.i(activity) and
                // rounded, so a factor of 2 gives 1456x180.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Math.round(728 * ay.i(activity)),
                        Math.round(b_4 * ay.i(activity)));
                d.setLayoutParams(layoutParams);
            } else {
                b_4 = 50;
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Math.round(320 * ay.i(activity)),
                        Math.round(b_4 * ay.i(activity)));
                d.setLayoutParams(layoutParams);
            }
            // The banner is set up through its non-public initBanner method
            try {
                // Each of the three reflective failures is logged through Appodeal.a and
                // swallowed, so the method still returns normally with d already built.
                Method method = d.getClass().getDeclaredMethod("initBanner");
                method.setAccessible(true);
                method.invoke(d);
            } catch (NoSuchMethodException e) {
                Appodeal.a(e);
            } catch (InvocationTargetException e) {
                Appodeal.a(e);
            } catch (IllegalAccessException e) {
                Appodeal.a(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void a(View view) { }

    @Override
    public String c() {
        return com.appodeal.ads.networks.y.a();
    }

    @Override
    public ViewGroup i() {
        return d;
    }

    @Override
    public boolean m() {
        return true;
    }

    /**
     * T is inferred as RuntimeException at the call site, so a checked Throwable passes the
     * compiler without a throws clause. The RuntimeException return type only lets callers write
     * throw rethrow(...); the method never actually returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
