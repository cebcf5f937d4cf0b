package chin.chin.adlib;

/**
 * The IAP banner section of a placement's config: shown on every "every"-th offer, with its image
 * URL and its close value.
 */
class CacheEntry {

	String imageUrl;
	long every;
	long close;

}
