/*
 * URL action that, when the parsed URL reports itself not valid, hands its external URL to the
 * system viewer and goes back; otherwise the base class handles the parameters.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.pelrizo.more.channel.action.UrlAction;
import com.pelrizo.more.channel.events.MainKernel;

public class UrlOpenAction extends UrlAction
{
	@Override
	protected void dispatchParams()
	{
		if(urlParser != null && urlParser.isValid() == false)
		{
			Intent it = new Intent(Intent.ACTION_VIEW);

			// NEW_TASK is required because the Intent is started from the application context, not
			// an Activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setData(Uri.parse(urlParser.getExternalUrl()));

			getContext().getChannel();
			((Application) MainKernel.getAppInfo()).getApplicationContext().startActivity(it);

			back();
		}
		else
			super.dispatchParams();
	}
}
