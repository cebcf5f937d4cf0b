package com.mopub.mobileads;

import android.content.Context;
import android.location.Location;
import android.widget.FrameLayout;

/**
 * Stand-in for the MoPub SDK's banner view (an ad service; not rebuilt): loadAd tells the listener
 * loaded, or failed when it has no ad unit id; a click tells clicked.
 */
public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner);

        void onBannerClicked(MoPubView banner);
    }

    private String adUnitId;
    private String keywords;
    private Location location;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(v -> listener.onBannerClicked(this));
    }

    public void setAdUnitId(String value) {
        adUnitId = value;
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setBannerAdListener(BannerAdListener value) {
        listener = value;
    }

    public void setKeywords(String value) {
        keywords = value;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setLocation(Location value) {
        location = value;
    }

    public Location getLocation() {
        return location;
    }

    public void loadAd() {
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onBannerFailed(this);
        } else {
            listener.onBannerLoaded(this);
        }
    }

    public void destroy() {
        removeAllViews();
    }
}
