/*
 * Parses a "position" property into a latitude and longitude before creation, then, on create,
 * asks the platform Geocoder for one address at that point. The address lines, joined with commas,
 * are kept in address, and the first setValue call replaces whatever value it is given with that
 * text. Parts of the same address are pushed into the page's other fields whose "reversegeo"
 * property is true, matched by their order on the page. onBeforeCreate must run before create,
 * because create does nothing while position is still null.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Text field that resolves its "position" property to an address and fills the page's "reversegeo"
 * fields with parts of it.
 */
public class ReverseGeoField  extends TextField2 {
    /**
     * Set only when both coordinates are non-empty; while it is null, create skips geocoding and
     * address stays null.
     */
    private LatLng position;
    /**
     * Holds the comma-joined address lines from the last successful lookup; it stays null when
     * there is no position, no result or an exception.
     */
    private String address = null;
    /**
     * Stays true until the first setValue call, so only that one call has its value swapped for
     * the address.
     */
    private boolean firstValue = true;

    /**
     * Collects the page's fields whose "reversegeo" property is true, in enumeration order.
     */
    private Sequence getReverseGeoFields() {
        Sequence fields = new ArrayList();
        Enumeration elements = this.getPage().getFields().getEnumeration();

        while(elements.hasMoreElements()) {
            FieldControl field = (FieldControl)elements.nextElement();
            if(ValueUtils.toBoolean(field.getProperty("reversegeo"))) {
                fields.add(field);
            }
        }

        return fields;
    }

    @Override
    public String getLabel() {
        return super.resolveKey("reversegeo");
    }

    @Override
    public void onBeforeCreate() {
        super.onBeforeCreate();
        // Position may be a sequence of two strings, a dictionary with "lat" and "long", or
        // "lat;long", e.g. "38.7;-9.1".
        Object positionProperty = this.getProperty("position");
        String[] coordinates = new String[]{null, null};
        if(positionProperty instanceof Sequence) {
            int index = 0;

            String coordinate;
            // The update clause stores each element after it is read, so the first element fills
            // coordinates[0] (latitude) and the second fills coordinates[1] (longitude).
            for(Enumeration elements = ((Sequence)positionProperty).getEnumeration(); elements.hasMoreElements(); coordinates[index++] = coordinate) {
                coordinate = (String)elements.nextElement();
            }
        } else if(positionProperty instanceof Dictionary2) {
            coordinates[0] = (String)((Dictionary2)positionProperty).get("lat");
            coordinates[1] = (String)((Dictionary2)positionProperty).get("long");
        } else if(positionProperty instanceof String) {
            coordinates = ((String)positionProperty).split(";");
            // Strings that don't split into exactly two parts leave the position unset.
            if(coordinates.length != 2) {
                coordinates = new String[]{null, null};
            }
        }

        // Both coordinates must be non-empty; otherwise create does no lookup.
        if(!StringUtils.isEmpty(coordinates[0]) && !StringUtils.isEmpty(coordinates[1])) {
            this.position = new LatLng(ValueUtils.toDouble(coordinates[0]), ValueUtils.toDouble(coordinates[1]));
        }

    }

    @Override
    public void create() {
        super.create();
        if(this.position != null) {
            try {
                // The device's default locale sets the language of the returned address parts.
                Geocoder geocoder = new Geocoder(this.getContext(), Locale.getDefault());
                // Asks the platform geocoder for at most one address; any failure is swallowed
                // below.
                List addresses = geocoder.getFromLocation(this.position.latitude, this.position.longitude, 1);
                if(addresses.size() > 0) {
                    Address found = (Address)addresses.get(0);
                    StringBuffer buffer = new StringBuffer("");

                    int index;
                    // getMaxAddressLineIndex is the last valid index, hence <=. An address with
                    // the lines "Rua A" and "Lisboa" becomes "Rua A, Lisboa". If the index is -1,
                    // the loop does not run and the text is empty.
                    for(index = 0; index <= found.getMaxAddressLineIndex(); ++index) {
                        if(index != 0) {
                            buffer.append(", ");
                        }

                        buffer.append(found.getAddressLine(index));
                    }

                    this.address = buffer.toString();
                    // values handed to the fields marked "reversegeo", in page order
                    String[] parts = new String[]{found.getFeatureName(), "", found.getSubLocality(), null, null};
                    String postalCode = found.getPostalCode();
                    String locality = found.getLocality();
                    // A missing postal code falls back to the locality, then to an empty string,
                    // so trim never sees null.
                    if(postalCode == null) {
                        if(locality != null) {
                            postalCode = locality;
                        } else {
                            postalCode = "";
                        }
                    }

                    parts[3] = postalCode.trim();
                    parts[4] = found.getCountryName();
                    // The fields are collected only after a result is found, so a failed lookup
                    // leaves them untouched.
                    Sequence fields = this.getReverseGeoFields();

                    // The i-th reversegeo field gets parts[i]: feature name, empty, sub-locality,
                    // postal code, country.
                    for(index = 0; index < fields.count(); ++index) {
                        FieldControl field = (FieldControl)fields.get(index);
                        field.setValue(parts[index]);
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void setValue(Object value) {
        // the first value set is replaced by the resolved address
        if(this.firstValue) {
            // If no address was resolved, null is set instead.
            value = this.address;
            this.firstValue = false;
        }

        // After the first call, values pass through unchanged to TextField2.
        super.setValue(value);
    }
}
