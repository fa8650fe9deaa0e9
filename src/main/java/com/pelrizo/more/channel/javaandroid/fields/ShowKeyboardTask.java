/*
 * Runnable that focuses the owning text field's view as if it were touched, then toggles the soft
 * keyboard with SHOW_FORCED through the input method service.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable
{
	ShowKeyboardTask(TextField2 owner)
	{
		this.owner=owner;
	}
	final TextField2 owner;
	@Override
	public void run() 
	{
		View v=(View)owner.context;
		v.requestFocusFromTouch();
		((InputMethodManager)owner.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
}
