/*
 * Stores the READ_CONTACTS permission answer in ContactsConnector.contactsPermitted, which gates
 * every contacts query.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.more.util.java.ValueUtils;

class ContactsPermissionCallback implements Consumer
	{
	final ContactsConnector owner;

	ContactsPermissionCallback (ContactsConnector owner0)
		{
		owner = owner0;
		}

	@Override
	public void accept (Object value)
		{
		// - retrieves the result for the permission
		ContactsConnector.contactsPermitted = ValueUtils.toBoolean(value);
		}
	}
