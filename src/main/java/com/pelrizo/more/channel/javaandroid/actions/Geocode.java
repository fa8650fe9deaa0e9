/*
 * Turns coordinates into an address, or an address into coordinates, with the Android Geocoder in
 * the default locale, taking only the first match. The match becomes returnValue as a dictionary
 * with latitude, longitude and the address lines joined by commas. With no match, returnValue is
 * left untouched.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import android.location.Address;
import android.location.Geocoder;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Geocode extends FlowForm {
	@Override
	public String getLabel() {
		return this.setFlowName("geocode");
	}

	@Override
	public boolean saveAndReturn() {
		Geocoder geocoder = new Geocoder(
				(ChannelApplication) this.getContext().getChannelConfig(),
				Locale.getDefault());
		List<Address> addresses = null;
		// Reverse geocode?
		if (this.getRawValue("latitude") != null
				&& this.getRawValue("longitude") != null) {
			// An IOException leaves addresses null, so no result is set, but saveAndReturn still
			// continues.
			try {
				addresses = geocoder.getFromLocation(
						ValueUtils.toDouble(this.getRawValue("latitude")),
						ValueUtils.toDouble(this.getRawValue("longitude")), 1);
			} catch (IOException e) {
			}
		} else if (!StringUtils.isEmpty(this.getValue("address"))) {
			// The forward lookup runs only when a coordinate is missing and address is non-empty.
			try {
				addresses = geocoder.getFromLocationName(
						this.getValue("address"), 1);
			} catch (IOException e) {
			}
		}

		if (addresses != null && addresses.size() > 0) {
			Address addr = addresses.get(0);
			Dictionary2 result = new Hashtable();
			result.put("latitude", addr.getLatitude());
			result.put("longitude", addr.getLongitude());
			
			// TODO Melhorar
			StringBuffer ab = new StringBuffer("");
			// Bounds are inclusive: lines "A" and "B" give "A, B", and a maximum index of -1
			// leaves the address empty.
			for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
				if(i!=0)
					ab.append(", ");
				ab.append(addr.getAddressLine(i));
			}
			result.put("address", ab.toString());
			this.returnValue = result;
		}

		return super.saveAndReturn();
	}
}
