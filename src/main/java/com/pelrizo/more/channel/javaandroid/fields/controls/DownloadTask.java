/*
 * Copies a content URI into a file named fileName under external storage on a background thread,
 * with a progress dialog shown meanwhile. onPreExecute shows the dialog. doInBackground calls
 * downloadFile, which returns the written path or null. onPostExecute calls handleDownloadResult,
 * which dismisses the dialog and either hands the path to control.attachFile or shows an error
 * box. progressDialog is only set in onPreExecute, so the task must be started with execute for
 * handleDownloadResult to find it.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.pelrizo.more.channel.javaandroid.fieldviews.MainAndroid;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DownloadTask extends AsyncTask<Void, Integer, String> {

    final FieldControl control;

    private Context context;
    private String fileName;
    private Uri uri;

    private ProgressDialog progressDialog;

    public DownloadTask(final FieldControl control, Uri uri, Context context, String fileName) {
        super();
        this.control = control;
        this.uri = uri;
        this.context = context;
        this.fileName = fileName;
    }

    //Background method executed asynchronously
    protected String downloadFile(Void... params) {
        String filePath = null;
        try {
            File baseDir = Environment.getExternalStorageDirectory();
            // fileName comes from the picked document's resolved name, so it can contain
            // separators or "..", which is why the joined path is checked before anything is
            // opened.
            filePath = baseDir.toString() + File.separator + fileName;
            // A name that resolves outside the storage root throws here and takes the failure
            // path, returning null.
            if (!isInsideDirectory(baseDir, new File(filePath))) {
                throw new IOException("Invalid file name: " + fileName);
            }
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(filePath);
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();
        } catch (Exception e) {
            Logger.error(FieldControl.log, "Error selecting attachment from Server.");
            filePath = null;
        }

        return filePath;
    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops sibling folders from matching by prefix: with root
        // /storage/emulated/0, the file /storage/emulated/0evil/a does not start with
        // "/storage/emulated/0/" and is rejected.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    protected void handleDownloadResult(String result) {

        // Calls AsyncTask's own onPostExecute directly; calling this class's override instead
        // would recurse back into this method.
        super.onPostExecute(result);

        // Dismissed before either branch, so the dialog closes on success and on failure.
        progressDialog.dismiss();

        if (result != null) {

            // Attaches the copied file with the resolved name; the control decides how to store
            // it.
            control.attachFile(result, fileName);

        } else {
            MainAndroid.showMessageBox(
                    context,
                    ResourceManager.resolveKey("Could not execute download from Server. Try again."),
                    ResourceManager.resolveKey("mbpm-error"),
                    new DownloadDialogListener(this));

        }

    }

    //the following two methods are just callback overrides
    @Override
    protected String doInBackground(Void... voids) {
        return downloadFile(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        handleDownloadResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //setup progress dialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(ResourceManager.resolveKey("Loading..."));
        progressDialog.show();
    }
}
