package com.evvevia.mimdoctor.resources;

/**
 * The ID of the resources.
 */
public final class R {

	/** Keys for the assets in the string XML file. */
	public static final class string {

		public static final int app_name             = 0x7f040017;
	}
}
