/*
 * Click handler that switches the given section between shown and hidden each time it is clicked.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;
import android.widget.LinearLayout;

class ExpandToggleListener implements View.OnClickListener {
	final AbstractFlowView presenter;
	final LinearLayout section;

	ExpandToggleListener(AbstractFlowView presenter, LinearLayout section) {
		this.presenter = presenter;
		this.section = section;
	}

	@Override
	public void onClick(View v) {
		// Any state other than GONE, including INVISIBLE, becomes GONE.
		if (section.getVisibility() == View.GONE)
			section.setVisibility(View.VISIBLE);
		else
			section.setVisibility(View.GONE);
	}
}
