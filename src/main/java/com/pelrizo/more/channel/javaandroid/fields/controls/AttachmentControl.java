/*
 * Builds an image attachment form field: a preview above a row that holds a read-only text field
 * and a folder button. Clicking the control or the button calls pickFile, which asks the hosting
 * MOREActivity for storage read permission; PermissionListener then launches an image picker, and
 * GalleryResultListener or DriveImportTask compresses the chosen image and calls storeAttachment.
 * storeAttachment writes the bytes to a file and then sets the field value, text and preview,
 * either as a name/data map or as a plain path, depending on Attachment.isAttachmentsSupported.
 * Preview updates go through post, so background callers never touch the views directly.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fields.Attachment;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;

import java.io.ByteArrayOutputStream;

public class AttachmentControl extends FieldControl {

    /**
     * Shared logger, also used by GalleryResultListener and DriveImportTask.
     */
    static Logger log = new Logger();

    /**
     * Created in the constructor rather than in buildLayout, so setPreviewSize works before the
     * layout is built.
     */
    protected ExpandableImageView preview;

    public AttachmentControl(final Context context, final FormField field) {
        super(context, field);
        preview = new ExpandableImageView(context);
    }

    public void setPreviewSize(int size) {
        preview.setPreviewSize(size);
    }


    @Override
    public void buildLayout() {

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(DrawableIds.containergrid_column);

        // buildLayout can run more than once, and adding a view that already has a parent throws
        // IllegalStateException, so the preview is added only on the first build.
        if (preview.getParent() == null) {
            addView(preview, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Each build clears the preview; an image shows again only after a later setImage call.
        preview.setImagePath(null);
        preview.setBackgroundColor(Color.rgb(242, 242, 242));

        // The text row is added only once, for the same reason.
        if (textField.getParent() == null) {
            LinearLayout inputLayout = new LinearLayout(getContext());
            inputLayout.setOrientation(LinearLayout.HORIZONTAL);
            inputLayout.setBackgroundColor(Color.rgb(242, 242, 242));
            // The text field carries the row's whole weight sum of 1, so any spare width goes to
            // it while the folder button keeps its wrapped size.
            inputLayout.addView(textField, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
            textField.setSingleLine();
            // Disabled so the user cannot type here; the text only shows the name or path set by
            // storeAttachment.
            textField.setEnabled(false);

            inputLayout.addView(folderButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            inputLayout.setWeightSum(1);

            addView(inputLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        folderButton.setImageDrawable(getResources().getDrawable(DrawableIds.folder));

        // Both listeners are replaced on every build, and both start the same pickFile flow.
        setOnClickListener(new LayoutClickListener(this));
        folderButton.setOnClickListener(new FolderClickListener(this));
    }


    public void setImage(byte[] bytes) {
        // Posted to the view's queue because storeAttachment can run on a background thread
        // (DriveImportTask calls it from doInBackground).
        post(new SetImageBytesRunnable(this, bytes));
    }

    public void setImage(String path) {
        post(new SetImagePathRunnable(this, path));
    }


    @Override
    public void setText(String text) {
        super.setText(text);
    }

    /**
     * Asks for any image MIME type, and GalleryResultListener receives the result. If the launch
     * fails, the error is only logged and the user gets no message.
     */
    final void launchFilePicker(MOREActivity activity) {

        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        try {
            activity.launchForResult(intent, new GalleryResultListener(this));
        } catch (Exception e) {
            Logger.error(log, "Error open file dialog.");
        }
    }

    @Override
    public void pickFile() {

        // The control must live inside a MOREActivity; any other context throws ClassCastException
        // here.
        MOREActivity context = ((MOREActivity) getContext());

        // The picker opens only after PermissionListener receives a result that converts to true.
        context.requestPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                new PermissionListener(this, context));
    }

    /**
     * Callers pass bytes that were already compressed and checked. The file is written first in
     * both modes, so the path-based branch can reload the preview from it.
     */
    final void storeAttachment(String filePath, String fileName, byte[] bytes) {

        FileAccess.writeBytes(
                filePath,
                bytes);

        if (Attachment.isAttachmentsSupported()) {

            // Supported mode stores the image inline as a map with "name" and "data" keys, and the
            // text shows only the file name.
            Dictionary2 attachment = new Hashtable();
            attachment.put("name", fileName);
            attachment.put("data", bytes);

            setValue(attachment);
            setText(fileName);
            setImage(bytes);


        } else {

            // Unsupported mode keeps only the path, so the field value, the text and the preview
            // source are all that path string.
            setValue(filePath);
            setText(filePath);
            setImage(filePath);
        }
    }

    /**
     * Loads the file scaled to a bound taken from the field property, or else from the setting,
     * with defaults of 1024 by 768. It returns null when no bitmap could be loaded.
     */
    public byte[] compressImage(String filePath, Bitmap.CompressFormat imageType) {

        Bitmap bitmap = UiHelper.loadScaledBitmap(filePath,
                ValueUtils.toInt(getCurrentField().getPropertyOr(
                        "attachment.image.resize.width",
                        Settings.getInt("attachment.image.resize.width", 1024))),
                ValueUtils.toInt((getCurrentField().getPropertyOr(
                        "attachment.image.resize.height",
                        Settings.getInt("attachment.image.resize.height", 768)))));
        byte[] bytes;
        if (bitmap == null) {
            bytes = null;
        } else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG quality; PNG is lossless and ignores this value.
            bitmap.compress(imageType, 100, stream);
            bytes = stream.toByteArray();
        }

        return bytes;
    }

    /**
     * The match is case-sensitive, so "JPG" falls to the default. Only "png" yields PNG; "bmp",
     * "jpg", "jpeg" and every other value yield JPEG. A null extension throws NullPointerException
     * at the switch.
     */
    public Bitmap.CompressFormat compressFormatFor(String extension) {

        Bitmap.CompressFormat imageType = Bitmap.CompressFormat.JPEG;//default

        switch (extension) {

            case "jpg":
            case "jpeg":
                imageType = Bitmap.CompressFormat.JPEG;
                break;

            case "png":
                imageType = Bitmap.CompressFormat.PNG;
                break;

            case "bmp":
                imageType = Bitmap.CompressFormat.JPEG;
                break;

            default:
                imageType = Bitmap.CompressFormat.JPEG;//default
        }

        return imageType;

    }
}
