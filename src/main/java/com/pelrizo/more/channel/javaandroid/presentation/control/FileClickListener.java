/*
 * Handles a tap on one row of the file picker dialog by reading and rewriting the picker's shared
 * navigation state (entries, selectedName, pathStack, atRoot, currentDir). A tap on a folder
 * descends into it and a tap on the Up row climbs one level; both then rebuild the entries and
 * show a fresh dialog. Any other tap returns the chosen path to the caller and closes the picker.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.io.File;

/**
 * A click listener for the file entries of the menu.
 *
 */
class FileClickListener implements DialogInterface.OnClickListener
{
    /** Activity */
    final FilePickerActivity activity;

    /**
     * Constructor.
     *
     * @param activity
     */
    FileClickListener(final FilePickerActivity activity)
    {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        // The value of which is the row index, and it can index entries directly because the
        // adapter was built from that same array, with the Up row at index 0.
        activity.selectedName = this.activity.entries[which].label;
        File clicked = new File(activity.currentDir + "/" + activity.selectedName);

        if (clicked.isDirectory())
        {
            activity.atRoot = false;
            activity.pathStack.add(activity.selectedName);
            // Entries are cleared before reloading, so rows from the previous folder never survive
            // if the new folder cannot be listed.
            activity.entries = null;
            activity.currentDir = new File("" + clicked);
            activity.loadEntries();

            if (dialog != null)
            {
                dialog.dismiss();
            }

            this.activity.showDialog();
            Log.d("FILE_PICKER_PATH", activity.currentDir.getAbsolutePath());
        }
        else
        {
            // The Up row is recognised by its resolved label, compared ignoring case, and only
            // when no real file of that name exists, so a genuine file named like the label is
            // still returned as a pick.
            if (activity.selectedName.equalsIgnoreCase(ResourceManager.resolveKey("up")) && !clicked.exists())
            {
                String s = (String) activity.pathStack.remove(activity.pathStack.size() - 1);
                // Cuts the path at the last occurrence of the popped name; for example, currentDir
                // /sdcard/docs/a with stack [docs, a] pops a and keeps /sdcard/docs/.
                activity.currentDir = new File(activity.currentDir.toString().substring(0, activity.currentDir.toString().lastIndexOf(s)));
                activity.entries = null;

                // An empty stack means the starting folder has been reached again, so loadEntries
                // adds no Up row there.
                if (activity.pathStack.isEmpty())
                {
                    activity.atRoot = true;
                }

                activity.loadEntries();

                if (dialog != null)
                {
                    dialog.dismiss();
                }

                activity.showDialog();
                Log.d("FILE_PICKER_PATH", activity.currentDir.getAbsolutePath());
            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra(FilePickerActivity.EXTRA_FILE_PATH, clicked.getAbsolutePath());
                activity.setResult(FilePickerActivity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }
}
