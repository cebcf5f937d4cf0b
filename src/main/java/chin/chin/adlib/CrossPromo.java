/*
 * Keeps promotion banners read from remote config keys "banner_<id>". load parses each banner,
 * drops those whose app package is already installed, and asks DownloadCache to fetch the rest.
 * show picks an activity by banner type and passes the timing settings, URLs and ids in the intent
 * extras. The notify methods let DownloadCache and the shown activities fan events out to the
 * registered listeners.
 */
package chin.chin.adlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.simple.parser.ParseException;

/**
 * Static registry of promotion banners read from remote config. load must run before show,
 * getAssetPath or anything else that touches mCache.
 */
class CrossPromo {

	/**
	 * Holds only banners kept by loadBanner, keyed by the id without the "banner_" prefix; load
	 * does not clear it, so ids from an earlier load stay unless loadBanner removes them.
	 */
	private static HashMap<String, BannerConfig> mBanners = new HashMap<>();
	private static List<String> mInstalledPackages = new ArrayList<>();
	private static List<AdListener> mBannerListeners = new CopyOnWriteArrayList<>();
	/**
	 * Each load replaces the cache with one whose entries are empty, so get returns null for a
	 * banner until its download task finishes.
	 */
	private static DownloadCache mCache;

	static void addListener(AdListener listener) {
		mBannerListeners.add(listener);
	}

	static void removeListener(AdListener listener) {
		mBannerListeners.remove(listener);
	}

	static void load(Context context, FirebaseRemoteConfig config) {
		Logger.debug("CrossPromo", "load");

		long timeout = config.getLong("cp_refreshRate");
		// A value of 0 falls back to 1000*60*60*12 = 43,200,000 ms.
		if (timeout == 0) {
			timeout = 1000 * 60 * 60 * 12; // 12 hour
		}

		mCache = new DownloadCache(context, timeout);

		// Must run before the banner loop, because loadBanner checks each banner's appId against
		// this list.
		collectInstalledApps(context);

		Set<String> banners = config.getKeysByPrefix("banner_");

		for (String key : banners) {
			// For example, key "banner_b1" gives id "b1".
			String bannerId = key.substring("banner_".length());

			try {
				// A banner that fails to parse is logged and skipped; the remaining banners still
				// load.
				loadBanner(bannerId, config);
			} catch (Exception e) {
				Logger.logError("CrossPromo", e);
			}
		}
	}

	private static void loadBanner(String bannerId, FirebaseRemoteConfig config) throws ParseException {
		Logger.debug("CrossPromo", "loadBanner " + bannerId);
		String json = config.getString("banner_" + bannerId);

		if (json != null) {
			Logger.debug("CrossPromo", json);
			BannerConfig cfg = BannerConfig.parse(json);
			//if the promoted app is already installed - skip
			if (mInstalledPackages.contains(cfg.appId)) {
				// Installed apps never stay in mBanners, so show returns false for them.
				mBanners.remove(bannerId);
				mCache.clear(bannerId);
				Logger.debug("CrossPromo", "skip app " + cfg.appId);
			} else {
				// The download is asynchronous, so show can succeed for this banner before its
				// asset is cached.
				mBanners.put(bannerId, cfg);
				mCache.download(bannerId, cfg.assetUrl);
			}
		}
	}

	private static void collectInstalledApps(Context context) {
		// Only packages that have a launcher activity are collected, so an installed app without
		// one counts as not installed.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);

		for (ResolveInfo info : pkgAppsList) {
			if (info.activityInfo.packageName != null) {
				mInstalledPackages.add(info.activityInfo.packageName);
				Logger.debug("CrossPromo", info.activityInfo.packageName);
			}
		}
	}

	/**
	 * Returns false for an id not in mBanners or a type other than "interstitial" or "video"; it
	 * does not check whether the asset has finished downloading.
	 */
	static boolean show(Context context, CrossPromoSettings cfg, String placement, String bannerId) {
		BannerConfig bannerCfg = mBanners.get(bannerId);

		Logger.debug("CrossPromo", "show(" + bannerCfg + "):" + placement);

		if (bannerCfg == null) {
			return false;
		} else {
			if ("interstitial".equals(bannerCfg.type)) {
				return showInterstitial(context, cfg, placement, bannerId, bannerCfg);
			} else if ("video".equals(bannerCfg.type)) {
				return showVideo(context, cfg, placement, bannerId, bannerCfg);
			} else {
				return false;
			}
		}
	}

	static boolean showVideo(Context context, CrossPromoSettings cfg, String placement, String bannerId, BannerConfig bannerCfg) {
		Logger.debug("CrossPromo", "video(" + bannerId + ")");

		String assetPath = mCache.get(bannerId);

		Logger.debug("CrossPromo", "mBanners.get(bannerId) " + bannerCfg);
		Logger.debug("CrossPromo", "assetPath " + assetPath);

		// Callers that pass a null config get the one registered under bannerId instead.
		if (bannerCfg == null) {
			bannerCfg = mBanners.get(bannerId);
		}

		if (bannerCfg != null) {
			Intent intent = new Intent(context, VideoAdActivity.class);
			Bundle bundle = new Bundle();

			// cfg.settings must be non-null; the long time value is widened to float for the
			// extras.
			bundle.putFloat("time", cfg.settings.videoTime);
			bundle.putString("assetUrl", bannerCfg.assetUrl);
			bundle.putString("placement", placement);
			bundle.putString("bannerId", bannerId);
			// The banner whose interstitial follows the video.
			bundle.putString("afterId", bannerCfg.afterId);
			bundle.putString("url", bannerCfg.appUrl);

			intent.putExtras(bundle);

			context.startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

	static boolean showInterstitial(Context context, CrossPromoSettings cfg, String placement, String bannerId, BannerConfig bannerCfg) {
		Logger.debug("CrossPromo", "interstitial(" + bannerId + ")");

		String assetPath = mCache.get(bannerId);

		Logger.debug("CrossPromo", "mBanners.get(bannerId) " + bannerCfg);
		Logger.debug("CrossPromo", "assetPath " + assetPath);

		if (bannerCfg == null) {
			bannerCfg = mBanners.get(bannerId);
		}

		if (bannerCfg != null) {
			Intent intent = new Intent(context, InterstitialActivity.class);
			Bundle bundle = new Bundle();

			// Same extras as showVideo but with interstitialTime and no afterId.
			bundle.putFloat("time", cfg.settings.interstitialTime);
			bundle.putString("assetUrl", bannerCfg.assetUrl);
			bundle.putString("placement", placement);
			bundle.putString("bannerId", bannerId);
			bundle.putString("url", bannerCfg.appUrl);

			intent.putExtras(bundle);

			context.startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called from DownloadCache's background task, so listeners receive onLoaded and onFailed off
	 * the main thread; each listener's exception is logged so the rest are still called.
	 */
	static void notifyLoaded(String bannerId) {
		for (AdListener listener : mBannerListeners) {
			if (listener != null) {
				try {
					listener.onLoaded(bannerId);
				} catch (Exception e) {
					Logger.logError("CrossPromo", e);
				}
			}
		}
	}

	static void notifyFailed(String bannerId) {
		for (AdListener listener : mBannerListeners) {
			if (listener != null) {
				try {
					listener.onFailed(bannerId);
				} catch (Exception e) {
					Logger.logError("CrossPromo", e);
				}
			}
		}
	}

	/**
	 * placement and bannerId fill the listener slots that AdEventDispatcher fills with ad type and
	 * network.
	 */
	static void notifyShown(String placement, String bannerId) {
		for (AdListener listener : mBannerListeners) {
			if (listener != null) {
				try {
					listener.onShown(placement, bannerId);
				} catch (Exception e) {
					Logger.logError("CrossPromo", e);
				}
			}
		}
	}

	static void notifyClicked(String placement, String bannerId) {
		for (AdListener listener : mBannerListeners) {
			if (listener != null) {
				try {
					listener.onClicked(placement, bannerId);
				} catch (Exception e) {
					Logger.logError("CrossPromo", e);
				}
			}
		}
	}

	static void notifyClosed(String placement, String bannerId) {
		for (AdListener listener : mBannerListeners) {
			if (listener != null) {
				try {
					listener.onClosed(placement, bannerId);
				} catch (Exception e) {
					Logger.logError("CrossPromo", e);
				}
			}
		}
	}

	static void notifyFinished(String placement, String bannerId) {
		for (AdListener listener : mBannerListeners) {
			if (listener != null) {
				try {
					listener.onFinished(placement, bannerId);
				} catch (Exception e) {
					Logger.logError("CrossPromo", e);
				}
			}
		}
	}

	/**
	 * Returns true for any id not in mBanners, which covers both banners skipped because their app
	 * is installed and ids never loaded.
	 */
	static Boolean isBannerInstalled(String bannerId) {
		BannerConfig cfg = mBanners.get(bannerId);

		Logger.debug("CrossPromo", "IsBannerAppInstalled(bannerId:" + bannerId + ":cfg:" + cfg + ")");

		if (cfg == null) {
			return true;
		} else {
			return mInstalledPackages.contains(cfg.appId);
		}
	}

	/**
	 * Null until the banner's download task records a path, or after clear.
	 */
	static String getAssetPath(String bannerId) {
		return mCache.get(bannerId);
	}

}
