package com.appodeal.ads.a;

import com.millennialmedia.InlineAd;

/**
 * Passes the inline ad callbacks to i.a() with the unit index, count and holder given at
 * construction. onClicked passes no count.
 */
class w implements InlineAd.InlineListener {
    private final com.appodeal.ads.k a;
    private final int b;
    private final int c;

    w(com.appodeal.ads.k callback, int adUnitIndex, int count) {
        a = callback;
        b = adUnitIndex;
        c = count;
    }

    public void onClicked(InlineAd inlineAd) {
        com.appodeal.ads.i.a().c(b, a);
    }

    public void onRequestFailed(InlineAd inlineAd) {
        com.appodeal.ads.i.a().b(b, c, a);
    }

    public void onRequestSucceeded(InlineAd inlineAd) {
        com.appodeal.ads.i.a().a(b, c, a);
    }
}
