package com.appodeal.ads;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the mediation core's banner manager (an ad service; not rebuilt). w holds the ad
 * units; a() takes the adapters' callbacks, each logged and kept in told.
 */
public class i {

    /** A kind of banner display. */
    public static class b {
    }

    /** An ad unit, with its JSON in l. */
    public static class Unit {
        public final JSONObject l;

        public Unit(JSONObject l) {
            this.l = l;
        }
    }

    public static final List<Unit> w = new ArrayList<>();
    /** Set when the device is a tablet. */
    public static boolean t;

    private static final i callbacks = new i();
    public final List<String> told = new ArrayList<>();

    public static i a() {
        return callbacks;
    }

    public void a(int adUnitIndex, int count, k holder) {
        tell("loaded " + adUnitIndex + " " + count, holder);
    }

    public void b(int adUnitIndex, int count, k holder) {
        tell("failed " + adUnitIndex + " " + count, holder);
    }

    public void c(int adUnitIndex, k holder) {
        tell("clicked " + adUnitIndex, holder);
    }

    private void tell(String what, k holder) {
        String line = what + " " + (holder == null ? null : holder.getKey());
        android.util.Log.d(Appodeal.TAG, "banner " + line);
        told.add(line);
    }

    /**
     * The most width for a banner, in dp: the screen's width.
     */
    public static int e() {
        return (int) ay.g(Appodeal.d_3);
    }

    /**
     * The most height for a banner, in dp: the screen's height.
     */
    public static int d() {
        return (int) ay.h(Appodeal.d_3);
    }
}
