/*
 * Opens map views in whatever app handles VIEW intents, under the connector name "gmaps". execute
 * reads the context and coordinates from params and sends "showMap" to a geo URI and
 * "showNavigation" to a web maps route. Both start an activity in a new task and log any failure
 * instead of throwing, and execute returns null in all cases.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.connector.Connector;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;

public class GoogleMapsConnector extends Connector
	{
	
	private static final Logger log=new Logger();
		
	public GoogleMapsConnector ()
		{
		}

	/**
	 * The coordinates serve as both point and query, at zoom 16; e.g. 10.5 and 20.25 give the
	 * string geo:10.5,20.25?q=10.5,20.25&z=16.
	 */
	private void showMapLocation (Context context,double latitude,double longitude)
		{
		try
			{
			final Uri mapsUri = Uri.parse(
			        "geo:" + latitude + "," + longitude + "?q=" + latitude+","+longitude + "&z=16");

			final Intent mapsIntent = new Intent(Intent.ACTION_VIEW, mapsUri);
			// The context may be the application's, which starts activities only in a new task.
			mapsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(mapsIntent);
			}
		catch (Exception exception)
			{
			Logger.error(log,"Error launching GMaps",exception);
			}
		}

	/**
	 * Point 0 is the start (saddr) and point 1 the destination (daddr); the doubles print via
	 * Double.toString, so 0.0001 appears as 1.0E-4.
	 */
	private void showNavigationRoute (Context context,double latitude0,double longitude0,double latitude1,double longitude1)
		{
		try
			{
			final Uri mapsUri = Uri.parse(
			        "http://maps.google.com/maps?saddr="+latitude0+","+longitude0+"&daddr="+latitude1 + "," +longitude1 + "&z=16");

			final Intent mapsIntent = new Intent(Intent.ACTION_VIEW, mapsUri);
			// The context may be the application's, which starts activities only in a new task.
			mapsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(mapsIntent);
			}
		catch (Exception exception)
			{
			Logger.error(log,"Error launching GMaps",exception);
			}
		}
	
	/**
	 * type attribute
	 */
	@Override
	public String getName ()
		{
		return "gmaps";
		}
	@Override
	public Object execute (String operation,Dictionary2 params)
		{
		Context context = (Context) params.get("context");

		// Any other operation does nothing.
		if ("showMap".equals(operation))
			{
			showMapLocation(
			        context,
			        ValueUtils.toDouble(params.get("latitude")),
			        ValueUtils.toDouble(params.get("longitude")));
			}
		else if ("showNavigation".equals(operation))
			{
			showNavigationRoute(
			        context,
			        ValueUtils.toDouble(params.get("latitude0")),
			        ValueUtils.toDouble(params.get("longitude0")),
			        ValueUtils.toDouble(params.get("latitude1")),
			        ValueUtils.toDouble(params.get("longitude1")));
			}

		return null;
		}

	

	}
