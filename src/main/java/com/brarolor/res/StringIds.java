/*
 * Exposes one string resource ID as a public constant.
 */
package com.brarolor.res;

import com.brarolor.R;

/** String resource IDs, as aapt numbers them in R. */
public final class StringIds {
	public static final int channel_name = R.string.channel_name;
}
