/*
 * Static helpers that flatten contact data rows into lists of `Hashtable`s, sorted
 * case-insensitively by display name. Each phone or email row becomes its own entry, so a contact
 * with two numbers appears twice with the same "displayName".
 */
package com.pelrizo.more.channel.javaandroid.connectors.calendar;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;

public final class ContactsProvider {
    /**
     * The private constructor keeps the class from being instantiated; all access goes through the
     * static methods.
     */
    private ContactsProvider() {	}
    
    @SuppressWarnings("deprecation")
	public static Sequence readPhones(final ContentResolver resolver) {
    	Sequence result = new ArrayList();
    	// Column indexes follow the projection: 1 is the display name and 2 is the number. The
    	// "phones" key holds one number, not a list.
    	final Cursor cursor = resolver.query(Phone.CONTENT_URI, 
    			new String[]
				{Phone.CONTACT_ID,
    			Phone.DISPLAY_NAME,
    			Phone.NUMBER}, null, null, "upper(display_name) ASC");

    	// The cursor starts before the first row, so `moveToNext` visits each row exactly once.
    	while (cursor.moveToNext()) {
    	   Dictionary2 outItem = new Hashtable();
    		outItem.put("displayName", cursor.getString(1));
    		outItem.put("phones", cursor.getString(2));
    		result.add(outItem);
    	}
    	cursor.close();
    	return result;
    }

    @SuppressWarnings("deprecation")
	public static Sequence readEmails(final ContentResolver resolver) {
    	Sequence result = new ArrayList();
    	// Index 2 is the email address, and each entry's "emails" key holds a single address.
    	final Cursor cursor = resolver.query(Email.CONTENT_URI, new String[] {Email._ID,
    			Email.DISPLAY_NAME,
    			Email.DATA //email address
    			}, null, null, "upper(display_name) ASC");

    	while (cursor.moveToNext()) {
    		Dictionary2 outItem = new Hashtable();
    		outItem.put("displayName", cursor.getString(1));
    		outItem.put("emails", cursor.getString(2));
    		result.add(outItem);
    	}

    	cursor.close();
    	return result;
    }
}
