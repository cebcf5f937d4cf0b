package com.yandex.mobile.ads;

/**
 * Stand-in for the Yandex ads SDK's banner sizes (an ad service; not rebuilt), in dp.
 */
public class AdSize {
    public static final AdSize BANNER_728x90 = new AdSize(728, 90);
    public static final AdSize BANNER_320x50 = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
