package com.yandex.mobile.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Yandex ads SDK's banner view (an ad service; not rebuilt): loadAd sizes it and
 * tells the listener loaded, or failed when it has no block id or size; a click tells clicked.
 */
public class AdView extends FrameLayout {
    private String blockId;
    private AdSize adSize;
    private AdEventListener listener;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> listener.onAdClicked());
    }

    public void setBlockId(String value) {
        blockId = value;
    }

    public void setAdSize(AdSize value) {
        adSize = value;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdEventListener(AdEventListener value) {
        listener = value;
    }

    public void setAutoRefreshEnabled(boolean enabled) {
    }

    public AdRequest getAdRequest() {
        return request;
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
        if (blockId == null || blockId.isEmpty() || adSize == null) {
            listener.onAdFailedToLoad();
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams(Math.round(adSize.width * density), Math.round(adSize.height * density)));
        listener.onAdLoaded();
    }

    public void destroy() {
        removeAllViews();
    }
}
