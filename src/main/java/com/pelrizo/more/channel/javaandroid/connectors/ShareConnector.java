/*
 * Exposes the device's share targets to the connector layer. `execute` dispatches on the action
 * string: it either lists every activity that accepts `ACTION_SEND` for a MIME type, or launches
 * one chosen target. Both branches take the Android `Context` from `ConnectorRegistry`. The
 * "package" and "name" keys of each listed entry are exactly the values the share action reads
 * back to build its `ComponentName`.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.connector.Connector;
import com.pelrizo.more.channel.connector.ConnectorRegistry;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ShareConnector extends Connector
{
	public static final String _PROVIDERS  = "getProviders";
	public static final String _SHARE  = "shareContent";

    @Override
    public String getName()
    {
		return "shareprovider";
	}
    
    @Override
	public Object execute(String action, Dictionary2 input) {
		Object res = null;
		Context context = (Context) ConnectorRegistry.getContext();
			
		// Builds one `Hashtable` per matching activity, sorted by the label the `PackageManager`
		// shows. An empty result gives an empty list rather than null.
		if(_PROVIDERS.equals(action)) {
			res = new ArrayList();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType((String)input.get("mimeType"));
			PackageManager pm = context.getPackageManager();
			List resInfo = pm.queryIntentActivities(intent, 0 );

			Collections.sort(resInfo, new ResolveInfo.DisplayNameComparator(pm)); 
			for (Iterator iterator = resInfo.iterator(); iterator.hasNext();) {
			  ResolveInfo resolveInfo = (ResolveInfo) iterator.next();

				ActivityInfo activityInfo = resolveInfo.activityInfo;
				Dictionary2 outItem = new Hashtable();
				outItem.put("package", activityInfo.packageName);
				outItem.put("name", activityInfo.name);
				try {
					// If the package cannot be resolved, the exception is swallowed and the entry
					// simply has no "icon" key.
					outItem.put("icon", pm.getApplicationIcon (activityInfo.packageName));
				} catch (PackageManager.NameNotFoundException e) {}
				
				((ArrayList)res).add(outItem);
			}			
		} else if(_SHARE.equals(action)){			
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			// The flag is needed for `startActivity` to launch from a context that is not an
			// `Activity`.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType((String)input.get("mimeType"));
			// The "extras" input must be an `Intent`; its extras are copied onto the outgoing send
			// intent.
			intent.putExtras((Intent)input.get("extras"));
			intent.setComponent(new ComponentName((String)input.get("package"),(String)input.get("name")));
			context.startActivity(intent);			
		}
		
		// The result is null for the share action and for any unknown action; only "getProviders"
		// returns a list.
		return res;
	}
}
