/*
 * TabHost content factory that returns the one prebuilt view it holds, whatever the tab tag.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;
import android.widget.TabHost;

final class ViewTabContentFactory implements TabHost.TabContentFactory {
	final View view;

	ViewTabContentFactory(View view) {
		this.view = view;
	}

	@Override
	public View createTabContent(String tag) {
		return view;
	}
	
}
