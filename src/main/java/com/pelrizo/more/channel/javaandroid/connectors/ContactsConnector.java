/*
 * Serves phone numbers or email addresses from the device contacts under the connector name
 * "contacts". init asks for READ_CONTACTS through the registry's activity, and
 * ContactsPermissionCallback stores the answer in the static contactsPermitted flag. execute
 * answers "getContacts" only once that flag is true, passing the content resolver of the kernel's
 * application to ContactsProvider.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.Manifest;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.connector.Connector;
import com.pelrizo.more.channel.connector.ConnectorRegistry;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.channel.javaandroid.connectors.calendar.ContactsProvider;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;

public class ContactsConnector extends Connector
	{
	
	/**
	 * Static, shared by all instances; false until the permission callback reports a grant.
	 */
	static boolean contactsPermitted;
	
	public ContactsConnector ()
		{
		}

	/**
	 * "phones" and "emails" are the only types read; any other value, including null, yields null.
	 */
	private Sequence queryContacts (KernelChannel kernel,String attribute)
		{
		Sequence returnValue = null;
		if("phones".equals(attribute))
			returnValue = ContactsProvider.readPhones(((ChannelApplication) kernel.getChannelConfig()).getApplicationContext().getContentResolver());
		else if ("emails".equals(attribute))
			returnValue = ContactsProvider.readEmails(((ChannelApplication) kernel.getChannelConfig()).getApplicationContext().getContentResolver());
			
		return returnValue;
		}
	
	@Override
	public String getName ()
		{
		return "contacts";
		}

	@Override
	public Object execute (String operation, Dictionary2 params)
		{
		Object returnValue = null;
		KernelChannel kernel = (KernelChannel) params.get("kernel");
		
		// Any other operation, or a call before permission is granted, returns null.
		if ("getContacts".equals(operation) && contactsPermitted)
			returnValue=queryContacts(kernel,(String) params.get("contactType"));
			
			return returnValue;
		}
	
	@Override
	public void init ()
		{
		super.init();
		
		MOREActivity context = (MOREActivity) ConnectorRegistry.getContext();
		context.requestPermission(Manifest.permission.READ_CONTACTS, new ContactsPermissionCallback(this));
		}
	}
