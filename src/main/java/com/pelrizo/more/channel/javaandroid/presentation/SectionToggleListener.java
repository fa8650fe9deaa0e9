package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;
import android.widget.LinearLayout;

import com.pelrizo.java.util.Dictionary2;

class SectionToggleListener implements View.OnClickListener {
	final AbstractFlowView presenter;
	final LinearLayout section;
	final Dictionary2 itemData;

	SectionToggleListener(AbstractFlowView presenter, LinearLayout section,
			Dictionary2 itemData) {
		this.presenter = presenter;
		this.section = section;
		this.itemData = itemData;
	}

	/**
	 * Only VISIBLE and GONE toggle, so an INVISIBLE section stays as is. addDebugSections runs
	 * only on expand, after the section is shown.
	 */
	@Override
	public void onClick(View v) {

		int result = section.getVisibility();
		switch (result) {
		case View.VISIBLE:
			section.setVisibility(View.GONE);
			break;
		case View.GONE:
			section.setVisibility(View.VISIBLE);
			presenter.addDebugSections(itemData, section);
			break;
		}

	}
}
