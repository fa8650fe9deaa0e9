package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.DialogInterface;

import com.pelrizo.java.util.Dictionary2;

class SelectionClickListener implements DialogInterface.OnClickListener {
	final AbstractFlowView presenter;

	SelectionClickListener(AbstractFlowView presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// `which` indexes overflowList in title order. A null item or a missing listener is
		// ignored.
		Dictionary2 item = (Dictionary2) presenter.overflowList.get(which);
		if ((presenter.listener != null) && (item != null) ) 
			presenter.listener.openItem(item, presenter.getKernelChannel());		
	}
}
