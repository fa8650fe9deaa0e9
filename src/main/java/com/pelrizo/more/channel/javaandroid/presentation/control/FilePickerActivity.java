/*
 * Shows a dialog-based file browser that starts at the external storage root and returns the
 * chosen file's absolute path under EXTRA_FILE_PATH. onCreate runs loadEntries and then
 * showDialog. FileClickListener changes the package-private navigation fields and calls the same
 * two methods again on every folder change, so loadEntries must always run before showDialog.
 * Cancelling the dialog and pressing back both end in onBackPressed, which reports
 * RESULT_CANCELED.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ListAdapter;

import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * A Simple File picker.
 *
 */
public class FilePickerActivity extends Activity
{
    /** Tag for the log */
    private static final String TAG = "FILE_PICKER_PATH";

    /** Field name for the computed and elected path */
    public static final String EXTRA_FILE_PATH = "file_path";

    /**
     * Rows of the current dialog; both the adapter and FileClickListener index into this array, so
     * it is always rebuilt together with the adapter.
     */
    MenuItem2[] entries;
    String selectedName;
    /**
     * Names of the folders entered below the start folder, newest last; the Up row pops them.
     */
    List pathStack = new ArrayList();
    /**
     * True while at the start folder, where no Up row is offered.
     */
    boolean atRoot = true;
    File currentDir = new File("" + Environment.getExternalStorageDirectory());
    /**
     * Set once the activity has been stopped and brought back; it makes back or cancel relaunch
     * MOREActivity.
     */
    private boolean restarted = false;
    private ListAdapter adapter;
    private Dialog dialog;

    /** On Click Listener */
    private DialogInterface.OnClickListener itemClickListener = new FileClickListener(this);

    /**
     * Load the file entries on the folder
     */
    final void loadEntries()
    {
        try
        {
            // Creates the folder if it is missing so the listing below can succeed; a refusal is
            // only logged.
            currentDir.mkdirs();
        }
        catch (SecurityException e)
        {
            Log.e(TAG, "unable to write on the sd card ");
        }

        if (currentDir.exists())
        {
            FilenameFilter filter = new VisibleFileFilter(this);
            String[] fileList = currentDir.list(filter);

            // File.list gives null when the path cannot be listed, and that case becomes an empty
            // set of rows.
            if (fileList == null)
            {
                Log.e(TAG, "unable to list the directory");
                fileList = new String[0];
            }
            this.entries = new MenuItem2[fileList.length];

            for (int i = 0; i < fileList.length; i++)
            {
                entries[i] = new MenuItem2(this, fileList[i], DrawableIds.file);
                File sel = new File(currentDir, fileList[i]);

                if (sel.isDirectory())
                {
                    entries[i].icon = DrawableIds.folder;
                    Log.d("DIRECTORY", entries[i].label);
                }
                else
                {
                    Log.d("FILE", entries[i].label);
                }
            }

            if (!atRoot)
            {
                // Below the start folder an Up row is prepended and the other rows shift by one;
                // for example, three names give four rows with Up at index 0.
                MenuItem2[] tmp = new MenuItem2[entries.length + 1];

                for (int i = 0; i < entries.length; i++)
                {
                    tmp[i + 1] = entries[i];
                }

                tmp[0] = new MenuItem2(
                                       this, ResourceManager.resolveKey("Up"), DrawableIds.directory_up);
                entries = tmp;
            }
        }
        else
        {
            Log.e(TAG, "path does not exist");
        }

        adapter = new FileListAdapter(
                                      this, this, android.R.layout.select_dialog_item, android.R.id.text1, entries);
    }

    /**
     * Show the dialog
     */
    final void showDialog()
    {
        AlertDialog.Builder fileDialog = new AlertDialog.Builder(this);

        // With nothing loaded, a dialog is created but not shown, so onBackPressed still has a
        // dialog to dismiss.
        if (entries == null)
        {
            Log.e(TAG, "No files loaded");
            dialog = fileDialog.create();
            return;
        }

        fileDialog.setTitle(ResourceManager.resolveKey("Choose your file"));
        fileDialog.setAdapter(adapter, itemClickListener);

        dialog = fileDialog.show();
        // Cancelling is routed to onBackPressed, so closing the dialog this way also finishes the
        // activity with RESULT_CANCELED.
        dialog.setOnCancelListener(new FilePickerCancelListener(this));
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        if (dialog != null)
        {
            dialog.dismiss();
        }
        setResult(RESULT_CANCELED);
        finish();

        // Only after onRestart has run, the main activity is started in a new task, since this
        // activity is finishing.
        if (restarted)
        {
            Intent restartAppIntent = new Intent(getApplicationContext(), MOREActivity.class);
            restartAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(restartAppIntent);
        }

        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadEntries();
        showDialog();
        Log.d(TAG, currentDir.getAbsolutePath());
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        restarted = true;
    }

}
