/*
 * Turns a checkbox toggle in an option row into the same click that a tap on the row produces,
 * keeping the row view and its group and child positions.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.widget.CompoundButton;
import android.widget.FrameLayout;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	final OptionGroupAdapter adapter;
	final FrameLayout row;
	final int groupPosition;
	final int childPosition;

	CheckChangeListener(OptionGroupAdapter adapter,
						FrameLayout row, int groupPosition, int childPosition) {
		this.adapter = adapter;
		this.row = row;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The new checked state is ignored, because onItemClick works out each option's flag from
		// the option data itself; the id passed is always 0.
		this.adapter.onItemClick(this.adapter.listView, this.row, this.groupPosition, this.childPosition, 0L);
	}
}
