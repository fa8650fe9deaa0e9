/*
 * Button listener for the download error message box; its empty handler adds nothing beyond the
 * dialog's own handling.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.DialogInterface;

class DownloadDialogListener implements DialogInterface.OnClickListener {

    final DownloadTask task;

    DownloadDialogListener(final DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
