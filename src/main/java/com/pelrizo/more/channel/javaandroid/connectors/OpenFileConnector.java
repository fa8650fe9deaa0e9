/*
 * Builds a chooser for viewing one file in another app. For type "execute" it sets the "path" and
 * "mimeType" entries as the data and type of an ACTION_VIEW intent and returns the chooser; any
 * other type returns null.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.content.Intent;
import android.net.Uri;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.connector.Connector;

import java.io.File;

/** Connector that opens a file via external means, using intents. */
public class OpenFileConnector extends Connector {

	@Override
	public String getName() {

		return "openfile";
	}

	@Override
	public Object execute(String type, Dictionary2 name) {

		Object r = null;

		if ("execute".equals(type)) {

			String path = (String) name.get("path");
			String mimeType = (String) name.get("mimeType");

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);

			r = Intent.createChooser(intent, "Open:");
		}
		
		return r;
	}
}
