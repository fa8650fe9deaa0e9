/*
 * Makes the dialog's window visible only if it is still flagged hidden; after dismiss clears the
 * flag, a late run does nothing.
 */
package com.pelrizo.more.channel.javaandroid;

import android.view.View;

class ShowDecorRunnable implements Runnable
{
	final ProgressDialog2 dialog;

	ShowDecorRunnable(ProgressDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		if(dialog.decorHidden)
		{
			dialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
		}
	}
}
