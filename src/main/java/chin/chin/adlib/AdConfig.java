/*
 * Each time showAd is called for a placement, decides whether to show an Appodeal mediation ad, a
 * cross-promo banner from CrossPromo, or an IAP banner drawn by Unity. The choice uses the JSON
 * string stored in Firebase Remote Config under "adcfg_" plus the placement name. Per-placement
 * cooldown deadlines and play counts live in four maps, reloaded from adlib.json in the download
 * cache dir at construction and written back after each decision. Each successful show registers a
 * one-shot listener whose terminal event offers the IAP banner and sends Unity "AdClosed" through
 * a UnitySendMessage method found by reflection. Show requests, IAP banner shows and cross-promo
 * callbacks are logged as Firebase Analytics events.
 */
package chin.chin.adlib;

import android.app.Activity;
import android.os.Bundle;

import com.appodeal.ads.Appodeal;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class AdConfig {
    private FirebaseRemoteConfig remoteConfig;
    private FirebaseAnalytics analytics;
    private Activity activity;

    /**
     * Maps each placement to how many times showIapBanner has run for it.
     */
    private HashMap<String, Long> playCounts = new HashMap<>();
    /**
     * Maps each placement to the epoch-millisecond time after which mediation may show again;
     * isExpired arms and rearms these.
     */
    private HashMap<String, Long> playTimeouts = new HashMap<>();
    /**
     * Same as playTimeouts, but for cross-promo.
     */
    private HashMap<String, Long> crossPromoTimeouts = new HashMap<>();
    /**
     * Maps each placement to a map of bannerId to how often pickWaterfallBanner has chosen that
     * banner in the current round.
     */
    private HashMap<String, HashMap<String, Long>> crossPromoCounts = new HashMap<>();

    /**
     * Read from the activity's mUnityPlayer field, and used as the receiver for unitySendMessage.
     */
    private Object unityPlayer;
    private Method unitySendMessage;
    private String unityObjectName;

    /**
     * Set by disableAds and never cleared. It blocks mediation only, so cross-promo and IAP
     * banners still show.
     */
    private boolean adsDisabled;


    public AdConfig(Activity activity, String unityObjectName) {
        try {
            Logger.debug("AdCfg", "init:" + unityObjectName);
            this.unityObjectName = unityObjectName;
            remoteConfig = FirebaseRemoteConfig.getInstance();
            analytics = FirebaseAnalytics.getInstance(activity);
            this.activity = activity;

            // Cross-promo is loaded and its analytics listener added before the Unity lookup, so
            // both still happen if that lookup throws.
            CrossPromo.load(activity, remoteConfig);
            CrossPromo.addListener(new AdListener() {
                @Override
                public void onLoaded(String bannerId) {
                    Bundle bundle = new Bundle();
                    bundle.putString("bannerId", bannerId);
                    analytics.logEvent("cp_loaded", bundle);
                }
                @Override
                public void onFailed(String bannerId) {
                    Bundle bundle = new Bundle();
                    bundle.putString("bannerId", bannerId);
                    analytics.logEvent("cp_failedtoload", bundle);
                }
                @Override
                public void onShown(String placement, String bannerId) {
                    Bundle bundle = new Bundle();
                    bundle.putString("placement", placement);
                    bundle.putString("bannerId", bannerId);
                    analytics.logEvent("cp_shown", bundle);
                }
                @Override
                public void onClicked(String placement, String bannerId) {
                    Bundle bundle = new Bundle();
                    bundle.putString("placement", placement);
                    bundle.putString("bannerId", bannerId);
                    analytics.logEvent("cp_clicked", bundle);
                }
                @Override
                public void onFinished(String placement, String bannerId) {
                    Bundle bundle = new Bundle();
                    bundle.putString("placement", placement);
                    bundle.putString("bannerId", bannerId);
                    analytics.logEvent("cp_finished", bundle);
                }
                @Override
                public void onClosed(String placement, String bannerId) {
                    Bundle bundle = new Bundle();
                    bundle.putString("placement", placement);
                    bundle.putString("bannerId", bannerId);
                    analytics.logEvent("cp_closed", bundle);
                }
            });

            // An exception in the Unity lookup below, such as a missing class, skips
            // loadSavedConfig, so the maps keep their empty defaults. It also leaves
            // unitySendMessage null, which makes each sendUnityMessage call only log an error.
            Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");

            Logger.debug("AdCfg", "=================");
            Class<?> actCls = activity.getClass();
            Logger.debug("AdCfg", String.valueOf(actCls));

            // getDeclaredField searches only the activity's own class, not its superclasses. The
            // field must therefore be declared on the exact runtime class, or NoSuchFieldException
            // is thrown.
            Field f = actCls.getDeclaredField("mUnityPlayer");
            f.setAccessible(true);
            Logger.debug("AdCfg", String.valueOf(f));

            unityPlayer = f.get(activity);
            Logger.debug("AdCfg", String.valueOf(unityPlayer));

            unitySendMessage = cls.getMethod("UnitySendMessage", String.class, String.class, String.class);
            Logger.debug("AdCfg", String.valueOf(unitySendMessage));
            Logger.debug("AdCfg", "=================");

            loadSavedConfig();
        } catch (Exception e) {
            Logger.logError("AdCfg", e);
        }
    }

    /**
     * Loads the state written by saveConfig. With no file, or with a key missing, the matching map
     * keeps its current value. The unchecked casts hold because json-simple parses objects into
     * JSONObject, which is a HashMap, and whole numbers into Long. A parse or read error
     * propagates to the constructor's catch.
     */
    private void loadSavedConfig() throws IOException, ParseException {
        File savedFile = new File(DownloadCache.getCacheDir(), "adlib.json");
        if (savedFile.exists()) {
            JSONParser parser = new JSONParser();
            JSONObject obj;
            try (Reader reader = new FileReader(savedFile)) {
                obj = (JSONObject) parser.parse(reader);
            }

            Object countObj = obj.get("count");
            if (countObj != null) {
                this.playCounts = (HashMap<String, Long>) countObj;
            }
            Object timeoutObj = obj.get("timeout");
            if (timeoutObj != null) {
                this.playTimeouts = (HashMap<String, Long>) timeoutObj;
            }

            Object cpCountObj = obj.get("cpCount");
            if (cpCountObj != null) {
                this.crossPromoCounts = (HashMap<String, HashMap<String, Long>>) cpCountObj;
            }
            Object cpTimeoutObj = obj.get("cpTimeout");
            if (cpTimeoutObj != null) {
                this.crossPromoTimeouts = (HashMap<String, Long>) cpTimeoutObj;
            }
        }
    }

    /**
     * Serializes all four maps under the keys loadSavedConfig reads and overwrites the whole file,
     * encoding with the platform default charset. Failures are only logged, so in-memory state
     * stays ahead of the file until a later save succeeds.
     */
    private void saveConfig() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("count", playCounts);
            obj.put("timeout", playTimeouts);
            obj.put("cpCount", crossPromoCounts);
            obj.put("cpTimeout", crossPromoTimeouts);
            String json = obj.toJSONString();

            File savedFile = new File(DownloadCache.getCacheDir(), "adlib.json");
            FileOutputStream fos = new FileOutputStream(savedFile);
            fos.write(json.getBytes());
            fos.close();
        } catch (Exception e) {
            Logger.logError("AdCfg", e);
        }
    }

    /**
     * isExpired sits last because it has side effects: it is reached only when there are banners
     * to show, and reaching it arms or rearms the cooldown. bannerTime is in seconds, so 30
     * becomes 30000 ms.
     */
    private boolean canShowCrossPromo(AdConfigModel settings, String placement) {
        return settings.crossPromo != null
                && settings.crossPromo.settings != null
                && settings.crossPromo.settings.items != null
                && settings.crossPromo.settings.items.size() > 0
                && isExpired(crossPromoTimeouts, placement, settings.crossPromo.settings.bannerTime * 1000L);
    }

    /**
     * When ads are disabled the check stops at the first term, so the mediation cooldown is not
     * touched. timeout is in seconds and is scaled to milliseconds like bannerTime.
     */
    private boolean canShowMediation(AdConfigModel settings, String placement) {
        return !adsDisabled
                && settings.mediation != null
                && settings.mediation.settings != null
                && isExpired(playTimeouts, placement, settings.mediation.settings.timeout * 1000L);
    }

    public boolean showAd(String placement) {
        Logger.debug("AdCfg", "showAd:" + placement);

        Bundle bundle = new Bundle();
        bundle.putString("placement", placement);
        // Logged on every call, before the config is read.
        analytics.logEvent("cfg_show", bundle);

        String configStr = remoteConfig.getString("adcfg_" + placement);
        // A missing or empty config for the placement changes no state and shows nothing.
        if (configStr != null && !"".equals(configStr)) {
            try {
                Logger.debug("AdCfg", configStr);

                final AdConfigModel settings = AdConfigModel.parseConfig(configStr);
                Logger.debug("AdCfg", "config:" + settings);
                Logger.debug("AdCfg", "config.crossPromo:" + settings.crossPromo);
                Logger.debug("AdCfg", "config.mediation:" + settings.mediation);

                // Both checks run before the choice is made. When both cooldowns have expired,
                // both are rearmed even though at most one kind is shown.
                boolean canShowMediation = canShowMediation(settings, placement);
                boolean canShowCrossPromo = canShowCrossPromo(settings, placement);
                Logger.debug("AdCfg", "canShowMediation:" + canShowMediation);
                Logger.debug("AdCfg", "canShowCrossPromo:" + canShowCrossPromo);

                // Persists the timer changes the two checks just made.
                saveConfig();

                if (canShowMediation && canShowCrossPromo) {
                    // Weights 3 and 1 give mediationShare 0.75 and crossPromoShare 0.25. val below
                    // 0.75 picks mediation, otherwise cross-promo. If both weights are zero, sum is
                    // zero and the shares are NaN. Every comparison then fails, and control falls
                    // through to the IAP banner.
                    double sum = settings.mediation.weight + settings.crossPromo.weight;
                    double mediationShare = settings.mediation.weight / sum;
                    double crossPromoShare = settings.crossPromo.weight / sum;
                    double val = Math.random();
                    Logger.debug("AdCfg", placement + ":" + mediationShare + ":" + crossPromoShare + ":" + val);
                    if (val < mediationShare) {
                        return showMediation(settings, placement);
                    } else if (val < (mediationShare + crossPromoShare)) {
                        return showCrossPromo(settings, placement);
                    }
                } else if (canShowMediation) {
                    // A false from showMediation or showCrossPromo is returned as is. The IAP
                    // banner is tried only when neither kind is allowed or the weighted pick falls
                    // through.
                    return showMediation(settings, placement);
                } else if (canShowCrossPromo) {
                    return showCrossPromo(settings, placement);
                }

                return showIapBanner(settings, placement);
            } catch (Exception e) {
                // Parse errors and exceptions from any show path end here and yield false.
                Logger.logError("AdCfg", e);
            }
        }

        return false;
    }

    /**
     * Every call advances this placement's play count, even when iapBanner is null. With every = 3
     * the banner shows on the 3rd, 6th, 9th call. Unity receives "imageUrl|close".
     */
    private boolean showIapBanner(AdConfigModel settings, String placement) {
        Logger.debug("AdCfg", "showIapBanner:" + placement);

        long count = nextPlayCount(placement);
        // Saved at once, because the count changes even when no banner is shown.
        saveConfig();

        // every must not be zero: a long modulo by zero throws ArithmeticException, which showAd's
        // catch turns into false.
        if (settings.iapBanner != null && (count % settings.iapBanner.every == 0)) {
            Bundle bundle = new Bundle();
            bundle.putString("placement", placement);
            analytics.logEvent("iapBanner_show", bundle);
            sendUnityMessage("ShowIapBanner", settings.iapBanner.imageUrl + "|" + settings.iapBanner.close);
            return true;
        }

        return false;
    }

    /**
     * Starts at 1 for an unseen id; a stored 4 becomes 5, which is stored and returned.
     */
    private long nextPlayCount(String id) {
        long count = 0;
        if (playCounts.containsKey(id)) {
            count = playCounts.get(id);
            playCounts.remove(id);
        }
        count++;
        playCounts.put(id, count);
        return count;
    }

    /**
     * The first call for an id only arms the timer: it stores now + timeout and returns false,
     * unless timeout is zero or negative. Once the stored time has passed it returns true and
     * rearms to now + timeout. With timeout 60000, a first call at t returns false and a call at t
     * + 59999 returns false. A call at t + 60000 returns true and stores t + 120000.
     */
    private boolean isExpired(HashMap<String, Long> dict, String id, Long timeout) {
        long now = System.currentTimeMillis();
        long target;
        if (dict.containsKey(id)) {
            target = dict.get(id);
        } else {
            target = now + timeout;
            dict.put(id, target);
        }

        boolean result = now >= target;
        Logger.debug("AdCfg", "isExpired:" + id + ":" + result);

        if (result) {
            dict.remove(id);
            dict.put(id, now + timeout);
        }

        return result;
    }

    /**
     * Only "interstitial" and "video" show anything. Other types, and a show that fails, return
     * false and register no listener.
     */
    private boolean showMediation(final AdConfigModel settings, final String placement) {
        Logger.debug("AdCfg", "showMediation:" + placement + ":mAdsDisabled:" + adsDisabled);

        boolean shown;

        if ("interstitial".equals(settings.mediation.settings.type)) {
            shown = Appodeal.show(activity, 3);
        } else if ("video".equals(settings.mediation.settings.type)) {
            shown = Appodeal.show(activity, 128);
        } else {
            shown = false;
        }

        if (shown) {
            // The listener removes itself on the first click, finish or close, and offers the IAP
            // banner of this placement.
            AdEventDispatcher.addListener(new AdListener() {
                @Override
                public void onLoaded(String placement) { }
                @Override
                public void onShown(String placement, String bannerId) { }
                @Override
                public void onFailed(String placement) { }
                @Override
                public void onClicked(String adType, String network) {
                    // Here placement is the enclosing method's argument, since these callbacks
                    // name their own parameters adType and network.
                    AdEventDispatcher.removeListener(this);

                    showIapBanner(settings, placement);
                    sendUnityMessage("AdClosed", "");
                }
                @Override
                public void onFinished(String adType, String network) {
                    AdEventDispatcher.removeListener(this);

                    showIapBanner(settings, placement);
                    sendUnityMessage("AdClosed", "");
                }
                @Override
                public void onClosed(String adType, String network) {
                    AdEventDispatcher.removeListener(this);

                    showIapBanner(settings, placement);
                    sendUnityMessage("AdClosed", "");
                }
            });
        }

        return shown;
    }

    /**
     * True if any waterfall item has no count yet or a count below its limit. With A limited to 2
     * and B to 1, counts A=2 and B=1 give false, which starts a new round.
     */
    private boolean hasUnplayedBanners(AdConfigModel settings, HashMap<String, Long> counts) {
        for (CrossPromoSettings.WaterfallItem waterfallItem : settings.crossPromo.settings.items) {
            if (!counts.containsKey(waterfallItem.bannerId)) {
                return true;
            }
            long count = counts.get(waterfallItem.bannerId);
            if (count < waterfallItem.limit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the first item in waterfall order that is unseen or still under its limit, and bumps
     * its count in countDict. countDict is the map stored in crossPromoCounts, so the change
     * persists on the next save. With A limited to 2, B to 1 and no counts, calls return A, A,
     * then B. On the fourth call all are used up, the counts are cleared, and A is returned again.
     */
    private String pickWaterfallBanner(AdConfigModel settings, String placement) {
        HashMap<String, Long> countDict;
        if (crossPromoCounts.containsKey(placement)) {
            countDict = crossPromoCounts.get(placement);
            Logger.debug("AdCfg", "hasUnplayedBannersInWaterfall:" + placement);
            if (!hasUnplayedBanners(settings, countDict)) {
                Logger.debug("AdCfg", "hasUnplayedBannersInWaterfall:" + false);
                countDict.clear();
            }
        } else {
            countDict = new HashMap<>();
            crossPromoCounts.put(placement, countDict);
        }

        for (CrossPromoSettings.WaterfallItem waterfallItem : settings.crossPromo.settings.items) {
            Logger.debug("AdCfg", "waterfall:" + waterfallItem.bannerId);
            if (!countDict.containsKey(waterfallItem.bannerId)) {
                countDict.put(waterfallItem.bannerId, 1L);
                Logger.debug("AdCfg", "waterfall:" + waterfallItem.bannerId + ":" + "new");
                return waterfallItem.bannerId;
            }

            long count = countDict.get(waterfallItem.bannerId);
            count++;
            Logger.debug("AdCfg", "waterfall:" + waterfallItem.bannerId + ":" + count);
            // count is the play this pick would be; for an item at its limit, 2 + 1 > 2 skips to
            // the next item.
            if (count <= waterfallItem.limit) {
                countDict.remove(waterfallItem.bannerId);
                countDict.put(waterfallItem.bannerId, count);
                return waterfallItem.bannerId;
            }
        }

        return null;
    }

    /**
     * The pick is saved before showing, so counts advance even if show fails.
     */
    private boolean showCrossPromo(final AdConfigModel settings, final String placement) {
        Logger.debug("AdCfg", "showPromo:" + placement);
        Logger.debug("AdCfg", "config.crossPromo.settings:" + settings.crossPromo.settings);
        Logger.debug("AdCfg", "config.crossPromo.settings.waterfall:" + settings.crossPromo.settings.items);
        Logger.debug("AdCfg", "config.crossPromo.settings.waterfall.size():" + settings.crossPromo.settings.items.size());

        String bannerId = pickWaterfallBanner(settings, placement);

        Logger.debug("AdCfg", "showPromo:bannerId:" + bannerId);

        saveConfig();

        if (bannerId == null) {
            return false;
        } else {
            // Removes itself on the first terminal event, then offers the IAP banner and tells
            // Unity the ad closed. A banner that is not shown removes it at once.
            AdListener listener = new AdListener() {
                @Override
                public void onLoaded(String placement) { }
                @Override
                public void onFailed(String placement) { }
                @Override
                public void onShown(String placement, String bannerId) { }
                // placement in these callbacks is the event's own parameter, which hides the
                // enclosing one, so the IAP banner count advances for the placement CrossPromo
                // reports.
                @Override
                public void onClicked(String placement, String bannerId) {
                    CrossPromo.removeListener(this);
                    showIapBanner(settings, placement);
                    sendUnityMessage("AdClosed", "");
                }
                @Override
                public void onFinished(String placement, String bannerId) {
                    CrossPromo.removeListener(this);
                    showIapBanner(settings, placement);
                    sendUnityMessage("AdClosed", "");
                }
                @Override
                public void onClosed(String placement, String bannerId) {
                    CrossPromo.removeListener(this);
                    showIapBanner(settings, placement);
                    sendUnityMessage("AdClosed", "");
                }
            };
            // Registered before show, so any event that show raises already reaches it.
            CrossPromo.addListener(listener);
            boolean shown = CrossPromo.show(activity, settings.crossPromo, placement, bannerId);
            if (!shown) {
                CrossPromo.removeListener(listener);
            }
            return shown;
        }
    }

    /**
     * Failures, including a null unitySendMessage after a failed Unity lookup in the constructor,
     * are logged and otherwise ignored.
     */
    private void sendUnityMessage(String callback, String arguments) {
        try {
            unitySendMessage.invoke(unityPlayer, unityObjectName, callback, arguments);
        } catch (Exception e) {
            Logger.logError("AdCfg", e);
        }
    }

    public void disableAds() {
        adsDisabled = true;
    }
}
