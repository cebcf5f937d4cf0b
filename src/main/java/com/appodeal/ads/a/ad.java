/*
 * Adapts StartApp banner events to i.a() calls, carrying the holder, ad unit index and count
 * captured at construction. A click passes only the index and holder, while receive and failure
 * pass all three.
 */
package com.appodeal.ads.a;

import android.view.View;

import com.startapp.android.publish.banner.BannerListener;

class ad implements BannerListener {
    private final com.appodeal.ads.k a;
    private final int b;
    private final int c;

    ad(com.appodeal.ads.k callback, int adUnitIndex, int count) {
        a = callback;
        b = adUnitIndex;
        c = count;
    }

    public void onClick(View view) {
        com.appodeal.ads.i.a().c(b, a);
    }

    public void onFailedToReceiveAd(View view) {
        com.appodeal.ads.i.a().b(b, c, a);
    }

    public void onReceiveAd(View view) {
        com.appodeal.ads.i.a().a(b, c, a);
    }
}
