/*
 * Turns a cancel into a click on item 0. With ChoiceClickListener, a cancelled box therefore sets
 * questionChoice to 0.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

final class DialogCancelAdapter implements android.content.DialogInterface.OnCancelListener {
	
	final android.content.DialogInterface.OnClickListener clickListener;
	
	DialogCancelAdapter(android.content.DialogInterface.OnClickListener c) {
		clickListener = c;
	}

	@Override
	public void onCancel(android.content.DialogInterface dialog) {
		clickListener.onClick(dialog, 0);
	}

}
