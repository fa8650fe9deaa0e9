/*
 * Copies three string resource IDs from the generated R class into public constants of its own.
 */
package com.pelrizo.more.channel.javaandroid;

/** String resource IDs, as aapt numbers them in R. */
public final class ResourceIds {
	public static final int app_name = R.string.app_name;
	public static final int manufacturer = R.string.manufacturer;
	public static final int more_server_language = R.string.more_server_language;
}
