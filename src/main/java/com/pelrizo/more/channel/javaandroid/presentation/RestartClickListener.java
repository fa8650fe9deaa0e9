/*
 * Dialog button handler that restarts the presenter's channel, whichever button was pressed.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.DialogInterface;

class RestartClickListener implements DialogInterface.OnClickListener {
	final AbstractFlowView presenter;

	RestartClickListener(AbstractFlowView presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		presenter.getKernelChannel().getChannel().restart();
	}
}
