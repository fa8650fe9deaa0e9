/*
 * Click handler that forwards every click on its view to SettingsForm.restore on the form given at
 * construction.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

class RestoreButtonListener implements View.OnClickListener
{
    final SettingsForm settingsForm;

    RestoreButtonListener(SettingsForm settingsForm)
    {
        this.settingsForm = settingsForm;
    }

    @Override
    public void onClick(View v)
    {
        settingsForm.restore();
    }
}
