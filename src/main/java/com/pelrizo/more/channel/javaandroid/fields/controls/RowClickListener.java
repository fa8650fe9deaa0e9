/*
 * Click listener for a whole option row. It forwards to adapter.onItemClick with the row view, the
 * positions captured when the row was built, and id 0.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;
import android.widget.FrameLayout;

class RowClickListener implements View.OnClickListener {

	final OptionGroupAdapter adapter;
	final FrameLayout row;
	final int groupPosition;
	final int childPosition;

	RowClickListener(OptionGroupAdapter adapter, FrameLayout row, int groupPosition, int childPosition) {
		this.adapter = adapter;
		this.row = row;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	@Override
	public void onClick(View v) {
		// The parent passed is always the adapter's own list view.
		this.adapter.onItemClick(this.adapter.listView, this.row, this.groupPosition, this.childPosition, 0L);
	}
}
