/*
 * Click handler for the image buttons ModalScreen builds from action items. Slot 4 of the item
 * array holds the action dictionary, which goes to the screen's listener together with its kernel
 * channel. Nothing happens when either the listener or the action is null.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;

class ModalButtonClickListener implements View.OnClickListener {

	final ModalScreen modalScreen;
	final Object[] buttonData;
	
	ModalButtonClickListener(ModalScreen modalScreen, Object[] buttonData) {
		this.modalScreen = modalScreen;
		this.buttonData = buttonData;
	}

	public void onClick(View v) {
		
		Dictionary2 action = (Dictionary2) buttonData[4];
		if (modalScreen.listener != null && action != null)
			modalScreen.listener.openItem(action, modalScreen.getKernelChannel());
	}
}
