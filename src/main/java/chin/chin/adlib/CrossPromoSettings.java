/*
 * Holds a placement's promotion weight plus timing values and a waterfall of banner ids with
 * limits.
 */
package chin.chin.adlib;

import java.util.List;

class CrossPromoSettings {

	static class WaterfallItem {
		String bannerId;
		long limit;
	}

	static class CrossPromoSettingsDetail {
		long bannerTime;
		long videoTime;
		long interstitialTime;
		List<WaterfallItem> items;
	}

	long weight;
	CrossPromoSettingsDetail settings;

}
