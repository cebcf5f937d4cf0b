package chin.chin.adlib;

/**
 * The mediation section of a placement's config: its weight and its settings.
 */
class Record {

	static class Payload {
		long timeout;
		String type;
	}

	long weight;
	Payload settings;

}
