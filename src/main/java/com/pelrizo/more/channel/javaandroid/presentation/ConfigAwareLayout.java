/*
 * LinearLayout that, on a configuration change, copies the left and right padding of the current
 * flow's form control container, keeping its own top and bottom padding so its horizontal edges
 * line up with the form.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;

class ConfigAwareLayout extends LinearLayout {
	final AbstractFlowView presenter;

	ConfigAwareLayout(AbstractFlowView presenter, Context context) {
		super(context);
		this.presenter = presenter;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// With no flow or no form control, the padding set last time stays unchanged.
		if ((this.presenter.getKernelChannel().getFlow() == null)
				|| (this.presenter.getKernelChannel().getFlow()
						.findFormControl() == null))
			return ;
		// The form control must be a FieldControl, since its container supplies the padding.
		ViewGroup fieldControl = ((FieldControl) this.presenter.getKernelChannel()
				.getFlow().findFormControl()).getContainer();
		setPadding(fieldControl.getPaddingLeft(), getPaddingTop(),
				fieldControl.getPaddingRight(), getPaddingBottom());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
