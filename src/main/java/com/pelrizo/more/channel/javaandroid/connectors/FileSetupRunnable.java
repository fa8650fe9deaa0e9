/*
 * Chooses the output image file for a capture and stores it in the connector's imageFile.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import com.pelrizo.more.channel.javaandroid.ResourceIds;
import com.pelrizo.more.util.java.StringUtils;

class FileSetupRunnable implements Runnable

	{
	final FileSetupCallback owner;
	
		FileSetupRunnable (final FileSetupCallback owner0)
			{
			owner=owner0;
			}
		@Override
		public void run()
			{
			// A missing or empty "fileName" gives a temporary file prefixed with the app name
			// string; otherwise the given name under the pictures directory is used as is.
			if (!owner.params.contains("fileName") || StringUtils.isEmpty((String) owner.params.get("fileName")))
				{
				owner.owner.imageFile = owner.owner.createTempImageFile(owner.activity.getString(ResourceIds.app_name));
				}
			else owner.owner.imageFile = owner.owner.createImageFile((String) owner.params.get("fileName"));
			}
	}
