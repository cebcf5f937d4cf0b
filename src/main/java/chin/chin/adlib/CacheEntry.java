package chin.chin.adlib;

/**
 * The IAP banner section of a placement's config: shown on every "every"-th offer, with its image
 * URL as name and its close value.
 */
class CacheEntry {

	String name;
	long every;
	long value;

}
