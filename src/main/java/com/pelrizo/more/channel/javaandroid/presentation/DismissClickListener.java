/*
 * Dialog button handler that dismisses the dialog it belongs to, whichever button index is passed
 * in, and does nothing else.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    final SettingsForm settingsForm;

    DismissClickListener(SettingsForm settingsForm)
    {
        this.settingsForm = settingsForm;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
