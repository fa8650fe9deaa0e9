/*
 * Builds a chooser for sharing one file by e-mail. When the type is "execute", execute reads the
 * "path" and "mimeType" entries and attaches the file as the ACTION_SEND stream. It returns the
 * chooser intent for the caller to start; any other type returns null.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.content.Intent;
import android.net.Uri;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.connector.Connector;

import java.io.File;

/** Connector that sends a file by e-mail via external means, using intents.
 */
public class EmailFileConnector extends Connector{

	@Override
	public String getName() {

		return "mailfile";
	}

	@Override
	public Object execute(String type, Dictionary2 name) {

		Object r = null;

		if ("execute".equals(type)) {

			String path = (String) name.get("path");
			String mimeType = (String) name.get("mimeType");

			final Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);

			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			emailIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(path)));
			emailIntent.setType(mimeType);

			r = Intent.createChooser(emailIntent, "Email:");
		}

		return r;
	}

}
