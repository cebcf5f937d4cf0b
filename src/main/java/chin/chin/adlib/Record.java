package chin.chin.adlib;

/**
 * Plain holder pairing a timestamp with a value and label payload.
 */
class Record {

	static class Payload {
		long value;
		String label;
	}

	long timestamp;
	Payload payload;

}
