/*
 * Handles a generic file picker result delivered as an Object[] of result code and Intent. For a
 * URI whose scheme contains "content", the display name is resolved and the file is copied by
 * DownloadTask. Any other URI is attached directly by its path with a null name.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelrizo.java.util.Consumer;

class PickResultListener implements Consumer {

    final FieldControl control;

    PickResultListener(final FieldControl control) {
        this.control = control;
    }

    @Override//onActivityResult(in Integer, in Intent)
    public void accept(Object object) {

        // Only the result code is read before the check; the Intent is cast only for RESULT_OK.
        int resultCode = ((Integer) ((Object[]) object)[0]);

        if (resultCode == Activity.RESULT_OK) {
            Intent data = ((Intent) ((Object[]) object)[1]);
            Uri fileUri = data.getData();
            // The check is a substring test, so any scheme containing "content" takes the download
            // path.
            if (fileUri.getScheme().contains("content")) {
                String fileName = control.resolveFileName(fileUri, control.getContext());
                new DownloadTask(control, fileUri, control.getContext(), fileName).execute();//DOWNLOAD
            } else {
                String filePath = fileUri.getPath();
                control.attachFile(filePath, null);
            }
        }
    }
}
