/*
 * Runnable that binds a presenter to an activity, initializes it, and fills the activity's menu
 * when one is registered for that activity.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.Menu;

import com.pelrizo.more.channel.events.UILayout;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;

final class MenuRefreshRunnable implements Runnable {
	final MOREActivity activity;
	final UILayout presenterRef;

	MenuRefreshRunnable(MOREActivity activity, UILayout presenterRef) {
		this.activity = activity;
		this.presenterRef = presenterRef;
	}

	@Override
	public void run() {
		// With a null activity nothing runs, so the presenter stays unbound.
		if (this.activity != null) {
			((AbstractFlowView) this.presenterRef).attachActivity(this.activity);
			((AbstractFlowView) this.presenterRef).initialize();
			// populateMenu runs only when menuByActivity reports this activity, using the entry
			// stored for it.
			if (AbstractFlowView.menuByActivity
					.contains(this.activity))
				((AbstractFlowView) this.presenterRef)
						.populateMenu((Menu) AbstractFlowView.menuByActivity
								.get(this.activity));
		}
	}
}
