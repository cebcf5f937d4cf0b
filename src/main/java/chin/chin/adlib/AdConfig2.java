package chin.chin.adlib;

import java.util.List;

/**
 * Show methods read settings.videoTime and interstitialTime, so settings must be non-null.
 */
class AdConfig2 {

	static class Entry {
		long id;
		String name;
	}

	static class Settings {
		long bannerTime;
		long videoTime;
		long interstitialTime;
		List<Entry> items;
	}

	long version;
	Settings settings;

}
