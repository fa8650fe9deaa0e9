/*
 * Click handler that schedules a SyncChooser through the form layout's runAfterLoad rather than
 * running it in onClick.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

class SyncButtonListener implements View.OnClickListener
{
	final SettingsForm settingsForm;

	SyncButtonListener(SettingsForm settingsForm)
	{
		this.settingsForm = settingsForm;
	}

	@Override
	public void onClick(View v)
	{
		settingsForm.layout.runAfterLoad(new SyncChooser(this));
	}
}
