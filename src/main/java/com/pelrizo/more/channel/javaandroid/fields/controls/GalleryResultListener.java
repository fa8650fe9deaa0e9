/*
 * Handles the image picker's result, which arrives as an Object[] holding an Integer result code
 * and an Intent. Results other than RESULT_OK are ignored. A URI whose scheme contains "content"
 * is handed to DriveImportTask. Any other URI is resolved to a file path through the MediaStore
 * DATA column, falling back to the URI path, then a target path is chosen, and the image is
 * compressed, checked and stored through the control. Any exception inside the try is logged and
 * shown to the user as a message box.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.more.channel.javaandroid.connectors.CameraConnector;
import com.pelrizo.more.channel.javaandroid.fieldviews.MainAndroid;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.presentation.ResourceManager;

class GalleryResultListener implements Consumer {

    final AttachmentControl control;

    GalleryResultListener(final AttachmentControl control) {
        this.control = control;
    }

    @Override//onActivityResult(in Integer resultCode, in Intent data)
    public void accept(Object object) {

        String filePath;
        String fileName;
        // These casts sit outside the try, so a payload of another shape throws to the caller
        // instead of showing the error message.
        int resultCode = ((Integer) ((Object[]) object)[0]);
        Intent data = ((Intent) ((Object[]) object)[1]);

        String extension;
        Uri selectedImage;

        try {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result with null data throws on the next line; the catch below turns that
                // into the error message.
                selectedImage = data.getData();

                //content URIs (e.g. Google Drive) are imported in the background
                if (selectedImage.getScheme().contains("content")) {
                    new DriveImportTask(control, selectedImage, control.getContext()).execute();//IMPORT

                } else {

                    // Queries the single DATA column to get a filesystem path for the picked
                    // image.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = control.getContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    String selectedFilePath = "";

                    // A null cursor or one with no rows leaves the path empty, which triggers the
                    // fallback below.
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        selectedFilePath = cursor.getString(columnIndex);
                        cursor.close();
                    }

                    // An empty or null DATA value falls back to the URI's own path.
                    String sourcePath = StringUtils.isNullOrEmpty(selectedFilePath) ? selectedImage.getPath() : selectedFilePath;

                    try {
                        extension = control.getExtension(selectedImage, control.getContext());
                    } catch (Exception e) {
                        // When the extension can't be determined, "png" is assumed, which selects
                        // PNG compression.
                        extension = "png";
                    }

                    sourcePath.substring(sourcePath.lastIndexOf(FileAccess.getSeparatorChar()) + 1);

                    // With a fixed control.fileName, every pick writes to the same file in the
                    // pictures directory; otherwise each pick gets a new temp file.
                    if (control.fileName != null) {
                        filePath = CameraConnector.getPicturesDirectory().getAbsolutePath() + "/" + control.fileName;
                        fileName = control.fileName;
                    } else {
                        filePath = FileAccess.createTempFile(
                                "Photo",
                                "." + extension,
                                CameraConnector.getPicturesDirectory().getAbsolutePath());

                        fileName = filePath.substring(filePath.lastIndexOf(FileAccess.getSeparatorChar()) + 1);
                    }

                    Bitmap.CompressFormat imageType = control.compressFormatFor(extension);
                    // Compresses from the source path, while storeAttachment later writes the
                    // result to the target filePath.
                    byte[] bytes = control.compressImage(sourcePath, imageType);

                    // null means the bitmap could not be loaded; null bytes and images rejected by
                    // isInvalidImage are skipped without any message.
                    if (bytes != null && !control.isInvalidImage(bytes)) {//valid image
                        control.storeAttachment(filePath, fileName, bytes);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(AttachmentControl.log, "Error selecting image.");
            MainAndroid.showMessageBox(
                    control.getContext(),
                    ResourceManager.resolveKey("Could not select an image using with the selected app, please use the native Gallery app."),
                    ResourceManager.resolveKey("mbpm-error"),
                    new GalleryErrorListener(this));
        }
    }
}
