/*
 * Opens the owning list field's filter dialog, passing the clicked view along.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;

class ViewClickListener implements View.OnClickListener {
	final SearchableListField owner;

	ViewClickListener(SearchableListField listfield) {
		owner = listfield;
	}

	@Override
	public void onClick(View view) {
		this.owner.showFilterDialog(view);
	}
}
