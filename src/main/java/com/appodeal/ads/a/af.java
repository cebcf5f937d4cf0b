package com.appodeal.ads.a;

import com.yandex.mobile.ads.AdEventListener;

/**
 * Passes the Yandex banner callbacks to i.a() with the unit index, count and holder given at
 * construction. onAdClicked passes no count.
 */
class af implements AdEventListener {
    private final com.appodeal.ads.k a;
    private final int b;
    private final int c;

    af(com.appodeal.ads.k callback, int adUnitIndex, int count) {
        a = callback;
        b = adUnitIndex;
        c = count;
    }

    public void onAdClicked() {
        com.appodeal.ads.i.a().c(b, a);
    }

    public void onAdFailedToLoad() {
        com.appodeal.ads.i.a().b(b, c, a);
    }

    public void onAdLoaded() {
        com.appodeal.ads.i.a().a(b, c, a);
    }
}
