/*
 * Dialog button handler that exits the presenter's channel, whichever button was pressed.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
	final AbstractFlowView presenter;

	ExitClickListener(AbstractFlowView presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		presenter.getKernelChannel().getChannel().exit();
	}
}
