/*
 * Click handler that forwards every click on its view to SettingsForm.reloadForm on the form given
 * at construction.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

class RefreshButtonListener implements View.OnClickListener
{
    final SettingsForm settingsForm;

    RefreshButtonListener(SettingsForm settingsForm)
    {
        this.settingsForm = settingsForm;
    }

    @Override
    public void onClick(View v)
    {
        settingsForm.reloadForm();
    }
}
