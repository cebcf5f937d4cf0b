package com.appodeal.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDView;

/**
 * Stand-in for the mediation core's base of a banner adapter (an ad service; not rebuilt): a_3 is
 * the banner's HTML and b_4 its height in dp. The core loads a banner with a(activity, index, count)
 * and takes it from i().
 */
public abstract class n {
    public String a_3;
    public int b_4;
    private String key;

    public void b(String key) {
        this.key = key;
    }

    public abstract void a(Activity activity, int adUnitIndex, int count) throws JSONException;

    protected void a(View view) {
    }

    public ViewGroup i() {
        return null;
    }

    public String c() {
        return null;
    }

    public String g() {
        return null;
    }

    public String h() {
        return null;
    }

    public int j() {
        return 0;
    }

    public boolean m() {
        return false;
    }

    public void a(boolean loggingEnabled) {
    }

    public void a(Activity activity, k holder, int adUnitIndex, i.b firstType, boolean enabled, i.b secondType) {
    }

    /**
     * An MRAID banner of a_3, width by height dp, that reports loaded, failed and clicked to i.a()
     * for this unit.
     */
    public MRAIDView a(Activity activity, final k holder, final int adUnitIndex, final int count, String baseUrl,
                       long timeout, int width, int height, boolean preload) {
        MRAIDView view = new MRAIDView(activity, baseUrl, a_3, new MRAIDView.Listener() {
            @Override
            public void loaded(MRAIDView view) {
                i.a().a(adUnitIndex, count, holder);
            }

            @Override
            public void failed(MRAIDView view) {
                i.a().b(adUnitIndex, count, holder);
            }

            @Override
            public void clicked(MRAIDView view) {
                i.a().c(adUnitIndex, holder);
            }
        });
        float density = ay.i(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(Math.round(width * density), Math.round(height * density)));
        return view;
    }
}
