/*
 * Click handler that forwards every click on its view to SettingsForm.importData on the form given
 * at construction.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

class ImportButtonListener implements View.OnClickListener
{
    final SettingsForm settingsForm;

    ImportButtonListener(SettingsForm settingsForm)
    {
        this.settingsForm = settingsForm;
    }

    @Override
    public void onClick(View v)
    {
        settingsForm.importData();
    }
}
