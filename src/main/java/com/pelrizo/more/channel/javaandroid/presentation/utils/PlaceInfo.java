/*
 * Public mutable fields describing one place: coordinates, name, address, contact and link
 * strings, a place id, opening-day lines, photo references and open state. Both lists start empty
 * rather than null.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;

public class PlaceInfo {

	public double latitude;
	public double longitude;

	public String address;
	public String phone;
	public String googleUrl;
	public String website;
	public String placeId;
	public String name;

	public Sequence/*<String>*/ weekdays = new ArrayList();
	public Sequence/*<String>*/ photoReferences = new ArrayList();

	public boolean openNow;
}
