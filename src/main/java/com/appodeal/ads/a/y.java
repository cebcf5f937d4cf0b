package com.appodeal.ads.a;

import com.mopub.mobileads.MoPubView;

/**
 * Passes the MoPub banner callbacks to i.a() with the unit index, count and holder given at
 * construction. onBannerClicked passes no count.
 */
class y implements MoPubView.BannerAdListener {
    private final com.appodeal.ads.k a;
    private final int b;
    private final int c;

    y(com.appodeal.ads.k callback, int adUnitIndex, int count) {
        a = callback;
        b = adUnitIndex;
        c = count;
    }

    public void onBannerClicked(MoPubView banner) {
        com.appodeal.ads.i.a().c(b, a);
    }

    public void onBannerFailed(MoPubView banner) {
        com.appodeal.ads.i.a().b(b, c, a);
    }

    public void onBannerLoaded(MoPubView banner) {
        com.appodeal.ads.i.a().a(b, c, a);
    }
}
