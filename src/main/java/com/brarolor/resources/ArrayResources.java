package com.brarolor.resources;

/**
 * Resources that define arrays.
 * 
 */
public final class ArrayResources {

	/**
	 * List of addresses for configured servers.
	 */
	public static final int server_addresses = 0x7f0d0000;

	/**
	 * List of display names for configured servers.
	 */
	public static final int server_names = 0x7f0d0001;
}
