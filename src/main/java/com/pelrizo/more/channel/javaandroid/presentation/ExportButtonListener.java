/*
 * Click handler that forwards every click on its view to SettingsForm.exportData on the form given
 * at construction.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

class ExportButtonListener implements View.OnClickListener
{
    final SettingsForm settingsForm;

    ExportButtonListener(SettingsForm settingsForm)
    {
        this.settingsForm = settingsForm;
    }

    @Override
    public void onClick(View v)
    {
        settingsForm.exportData();
    }
}
