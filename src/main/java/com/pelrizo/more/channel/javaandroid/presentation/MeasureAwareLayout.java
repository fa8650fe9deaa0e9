package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;

class MeasureAwareLayout extends LinearLayout {
	final AbstractFlowView presenter;
	final Object content;

	MeasureAwareLayout(AbstractFlowView presenter, Context context,
			Object content) {
		super(context);
		this.presenter = presenter;
		this.content = content;

	}

	/**
	 * This runs on every measure pass. The next-flow bar is hidden while the keyboard is open
	 * (DeviceUtils.getKeyboardHeight returns more than 1) and shown otherwise.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		presenter.nextFlowBar
				.setVisibility(DeviceUtils.getKeyboardHeight(presenter.rootView,
						content) > 1 ? View.GONE
						: View.VISIBLE);
	}

}
