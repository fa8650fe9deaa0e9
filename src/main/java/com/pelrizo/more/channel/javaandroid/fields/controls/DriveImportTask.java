/*
 * Imports an image from a content URI off the UI thread. It decodes the stream, writes it at full
 * size to a new temp file in the pictures directory in the format chosen for its extension,
 * recompresses a scaled copy and passes it to control.storeAttachment. The background step returns
 * the string "Success" or "Error", and only "Error" shows a message box after the progress dialog
 * is dismissed. The dialog is created in onPreExecute and dismissed in handleImportResult, so that
 * order must hold.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.pelrizo.more.channel.javaandroid.connectors.CameraConnector;
import com.pelrizo.more.channel.javaandroid.fieldviews.MainAndroid;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;

class DriveImportTask extends AsyncTask<Void, Integer, String> {

    final AttachmentControl control;

    private Context context;
    private Uri uri;

    private ProgressDialog progressDialog;

    public DriveImportTask(final AttachmentControl control, Uri uri, Context context) {
        super();
        this.control = control;
        this.uri = uri;
        this.context = context;
    }

    //Background method executed asynchronously
    protected String importDriveImage(Void... params) {

        // Stays "Error" unless every step reaches the end. An image rejected by isInvalidImage
        // still yields "Success", but nothing is stored.
        String result = "Error";

        try {

            // decodeStream returns null for undecodable data, and the later bitmap.compress then
            // throws, which lands in the catch and reports "Error".
            Bitmap bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));

            String extension = control.getExtension(uri, context);
            Bitmap.CompressFormat imageType = control.compressFormatFor(extension);

            // Creates a uniquely named file with prefix "Photo" and the URI's extension, such as
            // ".jpg", in the pictures directory.
            String filePath = FileAccess.createTempFile(
                    "Photo",
                    "." + extension,
                    CameraConnector.getPicturesDirectory().getAbsolutePath());
            // Keeps the text after the last separator; for example, ".../Pictures/Photo123.jpg"
            // gives "Photo123.jpg".
            String fileName = filePath.substring(filePath.lastIndexOf(FileAccess.getSeparatorChar()) + 1);
            File file = new File(filePath);

            FileOutputStream out = new FileOutputStream(file);
            // The full-size image is written first so that compressImage can reload it from the
            // path with scaling.
            bitmap.compress(imageType, 100, out);
            out.flush();
            out.close();

            // Rereads the file just written and scales it to the configured bounds;
            // storeAttachment then overwrites that same file with these bytes.
            byte[] bytes = control.compressImage(filePath, imageType);

            if (!control.isInvalidImage(bytes)) {
                // Runs on the background thread; storeAttachment posts the preview change to the
                // UI thread.
                control.storeAttachment(filePath, fileName, bytes);
            }

            result = "Success";
        } catch (Exception e) {
            Logger.error(AttachmentControl.log, "Error selecting image from Google Drive.");
        }

        return result;
    }

    protected void handleImportResult(String result) {

        super.onPostExecute(result);

        progressDialog.dismiss();

        // Only the literal "Error" shows the message; any other result just closes the progress
        // dialog.
        if ("Error".equals(result)) {//Error
            MainAndroid.showMessageBox(
                    context,
                    ResourceManager.resolveKey("Could not execute download from Server. Try again."),
                    ResourceManager.resolveKey("mbpm-error"),
                    new DriveErrorListener(this));
        }

    }

    //the following two methods are just callback overrides
    @Override
    protected String doInBackground(Void... voids) {
        return importDriveImage(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        handleImportResult(result);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //setup progress dialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(ResourceManager.resolveKey("Loading") + "...");
        progressDialog.show();
    }
}
