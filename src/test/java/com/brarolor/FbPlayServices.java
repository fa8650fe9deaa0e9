/*
 * Robolectric shadow of GooglePlayServicesUtil whose availability check returns
 * ConnectionResult.SUCCESS for any context, so the code under test always goes on as if Play
 * Services were present.
 */
package com.brarolor;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A device with Play Services installed, as a test plays it: the availability check answers SUCCESS. */
@Implements(GooglePlayServicesUtil.class)
public class FbPlayServices {
	@Implementation
	protected static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
