/*
 * Click handler that asks the presenter's listener to open the item it was built with, passing the
 * presenter's kernel channel.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;

class ItemClickListener implements View.OnClickListener {
	final AbstractFlowView presenter;
	final Dictionary2 item;

	ItemClickListener(AbstractFlowView presenter, Dictionary2 item) {
		this.presenter = presenter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {

		// With no listener set, the click does nothing.
		if (presenter.listener != null)
			presenter.listener.openItem(item, presenter.getKernelChannel());
	}
}
