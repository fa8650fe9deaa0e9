/*
 * Callback contract that receives a new Configuration and reports an integer layout mode.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.res.Configuration;

public interface ConfigurationChangeListener {
	void onConfigurationChanged(Configuration newConfig);
	
	int getLayoutMode();
}
