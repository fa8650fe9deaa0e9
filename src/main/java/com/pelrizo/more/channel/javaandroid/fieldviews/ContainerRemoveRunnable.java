/*
 * Empties a field's container and then detaches the container from its parent view group;
 * FieldControl.detach posts it to the UI thread.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import android.view.ViewGroup;

class ContainerRemoveRunnable implements Runnable {
	
	final FieldControl owner;

	ContainerRemoveRunnable(FieldControl owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.getContainer().removeAllViews();
		((ViewGroup)owner.getContainer().getParent()).removeView(owner.getContainer());						
		
	}

}
