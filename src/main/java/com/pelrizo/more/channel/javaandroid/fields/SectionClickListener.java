/*
 * Handles a click on a section's header copy in the overlay by smoothly scrolling the main scroll
 * view to that section.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;

class SectionClickListener implements View.OnClickListener {
	final SectionGroupContainer owner;
	final FieldControl control;
	final View view;

	SectionClickListener(SectionGroupContainer sectionGroup, FieldControl fieldControl, View view3)
	{
		super();
		owner = sectionGroup;
		control = fieldControl;
		view = view3;
	}

	@Override public void onClick(View view1) {

		int deltaY = control.getContainer().getTop();
			
		// Stops short by the header copy's top, capped at the overlay height: a section at 900 px
		// with the copy at 40 px scrolls to 860.
		owner.scrollView.smoothScrollTo(0, deltaY - Math.min(view.getTop(), owner.headerScroll.getHeight()));
	}
}
