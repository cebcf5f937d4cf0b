package com.startapp.android.publish.banner.bannerstandard;

import android.app.Activity;
import android.widget.FrameLayout;

import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.BannerListener;
import com.startapp.android.publish.model.AdPreferences;

/**
 * Stand-in for the StartApp SDK's banner (an ad service; not rebuilt): its own initBanner() loads
 * it and tells the listener received, or failed when the SDK has no app id; a click tells clicked.
 */
public class BannerStandard extends FrameLayout {
    private final BannerListener listener;

    public BannerStandard(Activity activity, AdPreferences preferences, final BannerListener listener) {
        super(activity);
        this.listener = listener;
        setOnClickListener(listener::onClick);
    }

    private void initBanner() {
        String appId = StartAppSDK.getAppId();
        if (appId == null || appId.isEmpty()) {
            listener.onFailedToReceiveAd(this);
        } else {
            listener.onReceiveAd(this);
        }
    }
}
