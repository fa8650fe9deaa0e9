/*
 * Turns cancellation of the file picker dialog into the activity's own back handling, so the
 * picker finishes with RESULT_CANCELED and follows the same restart path as a back press.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.content.DialogInterface;

/**
 * An On Cancel Listener for the file picker dialog.
 *
 */
class FilePickerCancelListener implements DialogInterface.OnCancelListener
{
    /** Activity */
    final FilePickerActivity activity;

    /**
     * Constructor.
     *
     * @param activity
     */
    FilePickerCancelListener(final FilePickerActivity activity)
    {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(final DialogInterface dialog)
    {
        this.activity.onBackPressed();
    }
}
