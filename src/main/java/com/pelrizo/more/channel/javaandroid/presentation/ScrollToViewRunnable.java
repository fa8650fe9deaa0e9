/*
 * Scrolls the presenter's scroll container until the given view's bottom edge, plus a 20dp margin,
 * reaches the bottom of the visible area.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;
import android.widget.ScrollView;

import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

class ScrollToViewRunnable implements Runnable {
	final AbstractFlowView presenter;
	final Object view;

	ScrollToViewRunnable(AbstractFlowView presenter, Object view) {
		this.presenter = presenter;
		this.view = view;
	}

	@Override
	public void run() {
		// The offset is the view's bottom edge: the second value from getSelectedIndices plus the
		// view's height. For example, a value of 1200, a height of 100, a container 800 high, a
		// scrollY of 0 and 20dp as 40px give a target of 1300 - 800 + 0 + 40 = 540.
		int yOffset = presenter.getSelectedIndices(this.view)[1]
				+ ((View) this.view).getHeight();
		// A ScrollView scrolls there smoothly; any other container jumps there at once.
		if ((this.presenter.scrollContainer instanceof ScrollView)) {
			((ScrollView) this.presenter.scrollContainer).smoothScrollTo(0, yOffset
					- presenter.scrollContainer.getHeight()
					+ presenter.scrollContainer.getScrollY()
					+ UiHelper.dpToPxInt(20.0F, presenter.getContext()));
		} else
			presenter.scrollContainer.scrollTo(
					0,
					yOffset - presenter.scrollContainer.getHeight()
							+ presenter.scrollContainer.getScrollY()
							+ UiHelper.dpToPxInt(20.0F, presenter.getContext()));
	}
}
