package com.millennialmedia;

import android.view.ViewGroup;

/**
 * Stand-in for the Millennial Media SDK's inline ad (an ad service; not rebuilt): request tells the
 * listener succeeded, or failed when there is no placement id or the SDK was not initialised; a
 * click on its container tells clicked.
 */
public class InlineAd {
    public interface InlineListener {
        void onRequestSucceeded(InlineAd inlineAd);

        void onRequestFailed(InlineAd inlineAd);

        void onClicked(InlineAd inlineAd);
    }

    public static class AdSize {
        public static final AdSize LEADERBOARD = new AdSize(728, 90);
        public static final AdSize BANNER = new AdSize(320, 50);

        public final int width;
        public final int height;

        private AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class InlineAdMetadata {
        private AdSize adSize;

        public InlineAdMetadata setAdSize(AdSize value) {
            adSize = value;
            return this;
        }

        public AdSize getAdSize() {
            return adSize;
        }
    }

    private final String placementId;
    private InlineListener listener;

    private InlineAd(String placementId, ViewGroup container) {
        this.placementId = placementId;
        container.setOnClickListener(v -> listener.onClicked(this));
    }

    public static InlineAd createInstance(String placementId, ViewGroup container) {
        return new InlineAd(placementId, container);
    }

    public void setListener(InlineListener value) {
        listener = value;
    }

    public void request(InlineAdMetadata metadata) {
        if (MMSDK.application == null || placementId == null || placementId.isEmpty()) {
            listener.onRequestFailed(this);
        } else {
            listener.onRequestSucceeded(this);
        }
    }
}
