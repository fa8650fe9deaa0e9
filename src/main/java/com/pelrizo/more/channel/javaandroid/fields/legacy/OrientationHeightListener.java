/*
 * Ties the owning list field's maximum height to configuration changes, reapplying it to the list
 * view after each change.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.content.res.Configuration;

import com.pelrizo.more.channel.javaandroid.fields.controls.ConfigurationChangeListener;
import com.pelrizo.more.channel.javaandroid.fields.controls.MultipleOrientationListView;

class OrientationHeightListener implements ConfigurationChangeListener {
	final SearchableListField owner;

	OrientationHeightListener(SearchableListField listfield) {
		owner = listfield;
	}

	@Override
	public int getLayoutMode() {
		int maxHeight = this.owner.getMaxHeight();
		// Any height that is not positive becomes 0, so -1 gives 0 and 300 stays 300.
		return maxHeight <= 0 ? 0 : maxHeight;
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		((MultipleOrientationListView) this.owner.getAdapterView()).setMaxHeight(this.getLayoutMode());
	}
}
