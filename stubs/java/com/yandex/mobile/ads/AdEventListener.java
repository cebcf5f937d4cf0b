package com.yandex.mobile.ads;

/**
 * Stand-in for the Yandex ads SDK's banner listener (an ad service; not rebuilt).
 */
public interface AdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onAdClicked();
}
