/*
 * Captures a photo on a worker thread through the "camera" connector and stores it in the owning
 * CameraImageField. run() first calls "start". If that reports success, it calls "get" with the
 * same options plus the requested size and compresses the returned file as PNG. It then either
 * discards an oversized image or writes the compressed bytes back and pushes value, text and image
 * into the field. Every branch after "get" resumes the page's event dispatcher; a failed "start"
 * returns without further calls.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.graphics.Bitmap;

import com.pelrizo.more.channel.connector.ConnectorRegistry;
import com.pelrizo.more.channel.javaandroid.fields.Attachment;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

class CameraCaptureThread extends Thread {

    /**
     * The field this capture reports to; its fileName, width and height feed the connector calls.
     */
    final CameraImageField owner;

    CameraCaptureThread(CameraImageField owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void run() {
        // One options dictionary is reused, so the "get" call receives context and fileName as
        // well as the size added after a successful start.
        com.pelrizo.java.util.Dictionary2 options = new com.pelrizo.java.util.Hashtable();
        options.put("context", owner.getContext());
        options.put("fileName", owner.fileName);

        com.pelrizo.java.util.Dictionary2 result =
                (com.pelrizo.java.util.Dictionary2) ConnectorRegistry.execute(
                        "camera", "start", options
                );
        // A missing "success" entry counts as false, which ends the run with nothing changed.
        boolean success = ValueUtils.toBoolean(result.get("success"), false);
        if (success) {
            options.put("width", owner.width);
            options.put("height", owner.height);
            com.pelrizo.java.util.Dictionary2 results = (com.pelrizo.java.util.Dictionary2) ConnectorRegistry.execute(
                    "camera",
                    "get",
                    options
            );

            if (!StringUtils.isEmpty((String) results.get("path"))) {
                String filePath = (String) results.get("path");
                // The image at the returned path is compressed to PNG bytes, and those bytes
                // decide the size check below.
                byte[] bitmapBuffer = owner.compressImage((String) results.get("path"), Bitmap.CompressFormat.PNG);

                // An oversized image is deleted from disk and nothing is stored in the field; only
                // event handling is resumed.
                if (owner.isTooLarge(bitmapBuffer)) {
                    FileAccess.delete(filePath);
                    owner.getCurrentField().getPage().findFormControl().getEventDispatcher().onResume();
                } else {
                    // The compressed PNG bytes replace the file contents at the same path.
                    FileAccess.writeBytes(filePath, bitmapBuffer);
                    owner.textField.setText(null);

                    if (Attachment.isAttachmentsSupported()) {
                        // Keeps the part after the last separator, so "/x/img/a.png" gives
                        // "a.png"; with no separator, lastIndexOf returns -1 and the whole path is
                        // kept.
                        String shortName = filePath.substring(filePath.lastIndexOf(FileAccess.getSeparatorChar()) + 1);
                        com.pelrizo.java.util.Dictionary2 fileValue = new com.pelrizo.java.util.Hashtable();
                        fileValue.put("name", shortName);
                        fileValue.put("data", bitmapBuffer);
                        // These owner calls are made directly from this worker thread; setText
                        // then posts itself to the UI thread.
                        owner.setValue(fileValue);
                        owner.setText(shortName);
                        owner.setImage(bitmapBuffer);
                    } else {
                        owner.setValue(filePath);
                        owner.setText(filePath);
                        owner.setImage(filePath);
                    }

                    // Event dispatch is resumed before the field's create action fires.
                    owner.getCurrentField().getPage().findFormControl().getEventDispatcher().onResume();
                    owner.getCurrentField().fireCreateAction();
                }
            } else {
                // An empty or missing path means no image came back, so only event handling
                // resumes.
                owner.getCurrentField().getPage().findFormControl().getEventDispatcher().onResume();
            }
        }
    }
}
