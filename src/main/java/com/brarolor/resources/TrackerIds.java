package com.brarolor.resources;

/** Resource ID of the global tracker. */
public final class TrackerIds {
	/**
	 * It is assigned in the static block, so callers never inline its value.
	 */
	public final static int global_tracker;

	static {
		global_tracker = 0x7f050000;
	}
}
