/*
 * Banner agent backed by the Yandex mobile ads SDK, which also activates Yandex Metrica with the
 * unit's metrica_id. a(Activity, int, int) checks the Metrica library version, reads the ids and
 * size, and activates Metrica. It then creates an AdView, chooses one of two fixed sizes, and
 * loads a single request with auto refresh off and an af listener. Each rejection along the way
 * goes through i.a().b and returns early, and any other Throwable is rethrown as is. The other
 * overrides supply logging control, c() from networks.ac, and two Metrica class names.
 */
package com.appodeal.ads.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.ay;
import com.appodeal.ads.f_2;
import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;
import com.yandex.mobile.ads.MobileAds;

public class ae extends com.appodeal.ads.n {
    private static com.appodeal.ads.k c;
    private AdView d;

    /**
     * The agent gets b(key), and the stored holder is the result of calling c() on the new k; both
     * happen only on the first call.
     */
    public static com.appodeal.ads.k getInstance(String key, String[] impressionUrls) {
        if (c == null) {
            com.appodeal.ads.n agent = null;
            if (ay.a(impressionUrls)) {
                agent = new ae();
                agent.b(key);
            }
            c = new com.appodeal.ads.k(key, agent).c();
        }
        return c;
    }

    @Override
    public void a(Activity activity, int adUnitIndex, int count) {
        try {
            // Only this Yandex Metrica version is supported
            if (!YandexMetrica.getLibraryVersion().equals("2.62")) {
                com.appodeal.ads.i.a().b(adUnitIndex, count, c);
                return;
            }

            String appId = com.appodeal.ads.i.w.get(adUnitIndex).l.getString("metrica_id");
            String adUnitId = com.appodeal.ads.i.w.get(adUnitIndex).l.getString("block_id");

            // Missing width and height default to 728x90, which must still pass the size check
            // below.
            int width = com.appodeal.ads.i.w.get(adUnitIndex).l.optInt("width", 728);
            b_4 = com.appodeal.ads.i.w.get(adUnitIndex).l.optInt("height", 90);
            if (width > com.appodeal.ads.i.e() || b_4 > com.appodeal.ads.i.d()) {
                com.appodeal.ads.i.a().b(adUnitIndex, count, c);
                return;
            }

            YandexMetrica.activate(activity, appId);

            d = new AdView(activity);
            d.setBlockId(adUnitId);
            float screenWidth = ay.g(activity);
            float screenHeight = ay.h(activity);
            // Only exact sizes are accepted. 728x90 needs i.t and a screen of at least 728 by more
            // than 720, and 320x50 is taken otherwise. A 728x90 unit on a smaller screen fails the
            // first test and, since 728 is not 320, ends in the else branch; 300x250 is always
            // rejected.
            if (com.appodeal.ads.i.t && screenWidth >= 728 && screenHeight > 720 && width == 728 && b_4 == 90) {
                d.setAdSize(AdSize.BANNER_728x90);
                b_4 = 90;
            } else if (width == 320 && b_4 == 50) {
                d.setAdSize(AdSize.BANNER_320x50);
                b_4 = 50;
            } else {
                com.appodeal.ads.i.a().b(adUnitIndex, count, c);
                return;
            }
            AdRequest.Builder adRequestBuilder = AdRequest.builder();
            // Location from ay.e(activity) is added only when f_2.h is false.
            if (!f_2.h) {
                adRequestBuilder.withLocation(ay.e(activity));
            }
            AdRequest adRequest = adRequestBuilder.build();
            d.setAdEventListener(new af(c, adUnitIndex, count));
            // With auto refresh off, the view makes only the load requested below.
            d.setAutoRefreshEnabled(false);
            d.loadAd(adRequest);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void a(View view) {
        if (view instanceof AdView) {
            ((AdView)view).destroy();
        }
    }

    @Override
    public void a(boolean enabled) {
        MobileAds.enableLogging(enabled);
    }

    @Override
    public String c() {
        return com.appodeal.ads.networks.ac.a();
    }

    @Override
    public String g() {
        return "com.yandex.metrica.MetricaEventHandler";
    }

    @Override
    public String h() {
        return "com.yandex.metrica.MetricaService";
    }

    @Override
    public ViewGroup i() {
        return d;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
