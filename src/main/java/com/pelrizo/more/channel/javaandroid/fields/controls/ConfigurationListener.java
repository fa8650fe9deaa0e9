/*
 * Callback contract that hands a new Configuration to whatever implements it.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.res.Configuration;

public interface ConfigurationListener {
	void onConfigurationChanged(Configuration newConfig);
}
