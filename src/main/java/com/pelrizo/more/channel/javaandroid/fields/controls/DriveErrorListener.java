/*
 * Button listener for the import error message box; its empty handler leaves all behaviour to the
 * dialog itself.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.DialogInterface;

class DriveErrorListener implements DialogInterface.OnClickListener {

    final DriveImportTask task;

    DriveErrorListener(final DriveImportTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
