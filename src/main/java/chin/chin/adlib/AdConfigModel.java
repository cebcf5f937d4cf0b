/*
 * Turns a JSON configuration string into an AdConfigModel with up to three optional sections:
 * mediation, crossPromo and iapBanner. A section is filled only when its key holds an object;
 * otherwise its field is left null. parseConfig is the single entry point: it parses the text once
 * with json-simple, then copies each known key into Record, CrossPromoSettings and CacheEntry
 * instances, leaving absent keys at their field defaults. Building the cross-promo waterfall also
 * consults CrossPromo.isBannerInstalled, so the result depends on that call at parse time and not
 * only on the input text.
 */
package chin.chin.adlib;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

class AdConfigModel {
    Record mediation;
    CrossPromoSettings crossPromo;
    CacheEntry iapBanner;

    /**
     * Malformed text throws ParseException, and a top-level value or section that is not a JSON
     * object throws ClassCastException. Numbers are cast to Long, which matches how json-simple
     * reads whole numbers, so a value such as 30.5 throws ClassCastException instead.
     */
    static AdConfigModel parseConfig(String configStr) throws ParseException {
        AdConfigModel result = new AdConfigModel();
        JSONObject config = (JSONObject) new JSONParser().parse(configStr);
        JSONObject mediationJson = (JSONObject) config.get("mediation");
        if (mediationJson != null) {
            result.mediation = new Record();
            Object part = mediationJson.get("part");
            if (part != null)
                result.mediation.weight = (Long) part;

            // The payload is created even when the settings key is missing, so a present mediation
            // section always has non-null settings holding defaults.
            result.mediation.settings = new Record.Payload();
            JSONObject mediationSettings = (JSONObject) mediationJson.get("settings");
            if (mediationSettings != null) {
                Object timeout = mediationSettings.get("timeout");
                if (timeout != null)
                    result.mediation.settings.timeout = (Long) timeout;
                Object type = mediationSettings.get("type");
                if (type != null)
                    result.mediation.settings.type = (String) type;
            }
        }

        JSONObject crossPromoJson = (JSONObject) config.get("crossPromo");
        if (crossPromoJson != null) {
            result.crossPromo = new CrossPromoSettings();
            Object part = crossPromoJson.get("part");
            if (part != null)
                result.crossPromo.weight = (Long) part;

            // As with mediation, a present crossPromo section always gets a settings detail
            // object, even without a settings key.
            result.crossPromo.settings = new CrossPromoSettings.CrossPromoSettingsDetail();
            JSONObject settingsJson = (JSONObject) crossPromoJson.get("settings");
            if (settingsJson != null) {
                // The keys are renamed on the way in: timeout feeds bannerTime, close feeds
                // interstitialTime and skip feeds videoTime.
                Object timeout = settingsJson.get("timeout");
                if (timeout != null)
                    result.crossPromo.settings.bannerTime = (Long) timeout;
                Object close = settingsJson.get("close");
                if (close != null)
                    result.crossPromo.settings.interstitialTime = (Long) close;
                Object skip = settingsJson.get("skip");
                if (skip != null)
                    result.crossPromo.settings.videoTime = (Long) skip;
                JSONArray waterfall = (JSONArray) settingsJson.get("waterfall");
                if (waterfall != null) {
                    // items stays null when waterfall is absent, and is an empty list when the
                    // array is empty or every entry is skipped. A waterfall entry that is not an
                    // object throws ClassCastException.
                    result.crossPromo.settings.items = new ArrayList<>();
                    for (Object obj : waterfall.toArray()) {
                        CrossPromoSettings.WaterfallItem item = new CrossPromoSettings.WaterfallItem();
                        JSONObject json = (JSONObject) obj;

                        // An entry whose id CrossPromo.isBannerInstalled accepts is dropped before
                        // n is read, while an entry with no id is kept with a null bannerId. For
                        // [{"id":"a","n":2},{"n":1}] with a accepted, items holds one entry with
                        // limit 1.
                        Object idObj = json.get("id");
                        if (idObj != null) {
                            item.bannerId = (String) idObj;
                            if (CrossPromo.isBannerInstalled(item.bannerId)) {
                                Logger.debug("CrossPromo", "skip waterfall " + item.bannerId);
                                continue;
                            }
                        }

                        Object n = json.get("n");
                        if (n != null)
                            item.limit = (Long) n;
                        result.crossPromo.settings.items.add(item);
                    }
                }
            }
        }

        JSONObject iapBannerJson = (JSONObject)config.get("iapBanner");
        if (iapBannerJson != null) {
            result.iapBanner = new CacheEntry();
            Object close = iapBannerJson.get("close");
            if (close != null)
                result.iapBanner.close = (Long) close;
            // The module key is stored in the field every.
            Object module = iapBannerJson.get("module");
            if (module != null)
                result.iapBanner.every = (Long) module;
            Object imageUrl = iapBannerJson.get("imageUrl");
            if (imageUrl != null)
                result.iapBanner.imageUrl = (String) imageUrl;
        }
        return result;
    }
}
