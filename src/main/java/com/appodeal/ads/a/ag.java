/*
 * Banner agent that obtains an image ad through a networks.ad request and wraps it in generated
 * MRAID HTML shown in an MRAIDView. a(Activity, int, int) reads the SSP token, ids, size and floor
 * price and starts the request. The response arrives in a(JSONObject, int, int, int), which picks
 * a banner size, builds the HTML from the image, target link and tracker lists, and loads the
 * view. The other networks.ad.a callback, a(int, int), only forwards to i.a().b. The generated
 * script records one impression batch when the ad becomes viewable and one click batch on the
 * first tap.
 */
package com.appodeal.ads.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.ay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nexage.sourcekit.mraid.MRAIDView;

public class ag extends com.appodeal.ads.n implements com.appodeal.ads.networks.ad.a {
    private static com.appodeal.ads.k c;
    private MRAIDView d;

    /**
     * Fills four placeholders in a fixed template. The tracker strings are inserted raw, so they
     * must already be JavaScript array literals such as ["a","b"]. targetLink goes through
     * JSONObject.quote to become a quoted JavaScript string, and imageLink through escapeAttribute
     * because it sits inside a single-quoted src attribute. In the script, showAd waits for ready
     * while the state is loading, then fires impressions at once if viewable or on the first
     * viewableChange to true. A tap fires any missing impressions, then the click trackers once,
     * then opens targetLink; trackers fire as hidden img elements.
     */
    private String a(String imageLink, String targetLink, String impressionTrackers, String clickTrackers) {
        return ("<script src='mraid.js'></script> "
                + "<script> "
                + "var impressionTrackers = {%impressionTrackers%}; "
                + "var clickTrackers = {%clickTrackers%}; "
                + "var targetLink = {%targetLink%}; "
                + "var impressionTracked = false; "
                + "var clickTracked = false; "
                + " "
                + "var trackClick = function() { "
                + "sendClicks(); "
                + "mraid.open(targetLink); "
                + "}; "
                + " "
                + "var showAd = function(){ "
                + "mraid.removeEventListener('ready', showAd); "
                + "if (mraid.isViewable()) { "
                + "sendImpression(); "
                + "} else { "
                + "mraid.addEventListener('viewableChange', trackViewableChange); "
                + "} "
                + "}; "
                + " "
                + "var trackViewableChange = function(viewable) { "
                + "if (viewable) { "
                + "mraid.removeEventListener('viewableChange', trackViewableChange); "
                + "sendImpression(); "
                + "} "
                + "}; "
                + " "
                + "var sendClicks = function() { "
                + "if (!impressionTracked) { "
                + "sendImpression(); "
                + "} "
                + "if (!clickTracked) { "
                + "var hiddenSpan = document.createElement('span'); "
                + "hiddenSpan.style.display = 'none'; "
                + "clickTrackers.forEach(function (tracker) { "
                + "var img = document.createElement('img'); "
                + "img.src = tracker; "
                + "hiddenSpan.appendChild(img); "
                + "document.body.appendChild(hiddenSpan); "
                + "}); "
                + "clickTracked = true; "
                + "} "
                + "}; "
                + " "
                + "var sendImpression = function() { "
                + "if (!impressionTracked) { "
                + "var hiddenSpan = document.createElement('span'); "
                + "hiddenSpan.style.display = 'none'; "
                + "impressionTrackers.forEach(function (tracker) { "
                + "var img = document.createElement('img'); "
                + "img.src = tracker; "
                + "hiddenSpan.appendChild(img); "
                + "document.body.appendChild(hiddenSpan); "
                + "}); "
                + "impressionTracked = true; "
                + "} "
                + "}; "
                + " "
                + "if (mraid.getState() === 'loading') { "
                + "mraid.addEventListener('ready', showAd); "
                + "} else { "
                + "showAd(); "
                + "} "
                + "</script> "
                + "<img style='height: 100%; width: auto;' src='{%imageLink%}' onclick='trackClick()'>")
                .replace("{%impressionTrackers%}", impressionTrackers)
                .replace("{%clickTrackers%}", clickTrackers)
                .replace("{%targetLink%}", JSONObject.quote(targetLink))
                .replace("{%imageLink%}", escapeAttribute(imageLink));
    }

    /**
     * Replaces the five HTML-special characters with entities, so a'b&c becomes a&#39;b&amp;c. A
     * null value throws NullPointerException.
     */
    private static String escapeAttribute(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '&': builder.append("&amp;"); break;
                case '<': builder.append("&lt;"); break;
                case '>': builder.append("&gt;"); break;
                case '"': builder.append("&quot;"); break;
                case '\'': builder.append("&#39;"); break;
                default: builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * Same one-time static holder as the other agents, but no b(key) call is made on the new
     * agent.
     */
    public static com.appodeal.ads.k getInstance(String key, String[] impressionUrls) {
        if (c == null) {
            ag agent = ay.a(impressionUrls) ? new ag() : null;
            c = new com.appodeal.ads.k(key, agent);
        }
        return c;
    }

    com.appodeal.ads.networks.ad a(Activity act, int adUnitIndex, int count, String sspToken, String placeId,
                int width, int height, float floorPrice, String appKey, String appId) {
        return new com.appodeal.ads.networks.ad(act, this, adUnitIndex, count, sspToken, 0,
                placeId, width, height, floorPrice, appKey, appId, 0);
    }

    @Override
    public void a(int adUnitIndex, int count) {
        com.appodeal.ads.i.a().b(adUnitIndex, count, c);
    }

    @Override
    public void a(Activity activity, int adUnitIndex, int count) throws JSONException {
        // ssp_token, app_key, app_id, w and h are required and throw JSONException out of this
        // method when missing. place_id falls back to an empty string and floor_price to 0.
        String sspToken = com.appodeal.ads.i.w.get(adUnitIndex).l.getString("ssp_token");
        String placeId = com.appodeal.ads.i.w.get(adUnitIndex).l.optString("place_id");
        String appKey = com.appodeal.ads.i.w.get(adUnitIndex).l.getString("app_key");
        String appId = com.appodeal.ads.i.w.get(adUnitIndex).l.getString("app_id");
        int width = com.appodeal.ads.i.w.get(adUnitIndex).l.getInt("w");
        int height = com.appodeal.ads.i.w.get(adUnitIndex).l.getInt("h");
        float floorPrice = (float) com.appodeal.ads.i.w.get(adUnitIndex).l.optDouble("floor_price", 0.0);

        a(activity, adUnitIndex, count, sspToken, placeId, width, height, floorPrice, appKey, appId).a();
    }

    @Override
    protected void a(View view) {
        if (view instanceof MRAIDView) {
            ((MRAIDView) view).destroy();
        }
    }

    @Override
    public void a(JSONObject json, int adUnitIndex, int count, int requestResult) {
        try {
            String imageLink = json.getString("image_url");
            // An empty image_url ends the load through i.a().b without building any view.
            if (imageLink.isEmpty()) {
                com.appodeal.ads.i.a().b(adUnitIndex, count, c);
                return;
            }

            int width;
            // A width to height ratio of 8 marks a 728x90 banner
            if (json.getInt("w") / json.getInt("h") == 8) {
                width = 728;
                b_4 = 90;
            } else {
                width = 320;
                b_4 = 50;
            }

            String targetLink = json.getString("target_url");

            // A missing tracker array becomes the literal [], so the script's forEach still runs
            // on an empty array.
            JSONArray jsonArray = json.optJSONArray("click_trackers");
            String clickTrackers = jsonArray != null ? jsonArray.toString() : "[]";

            jsonArray = json.optJSONArray("imp_trackers");
            String impressionTrackers = jsonArray != null ? jsonArray.toString() : "[]";

            a_3 = a(imageLink, targetLink, impressionTrackers, clickTrackers);
            // Built with Appodeal.c_3 because the callback has no activity, and a_3 is assigned
            // just before, in the same order as in aa and ab.
            d = a(Appodeal.c_3, c, adUnitIndex, count, null, 0L, width, b_4, true);
            d.load();
        } catch (JSONException e) {
            Appodeal.a(e);
            com.appodeal.ads.i.a().b(adUnitIndex, count, c);
        }
    }

    @Override
    public ViewGroup i() {
        return d;
    }
}
