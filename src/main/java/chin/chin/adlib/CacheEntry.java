package chin.chin.adlib;

/**
 * Plain holder for a cached file's path, timestamp and size.
 */
class CacheEntry {

	String path;
	long timestamp;
	long size;

}
