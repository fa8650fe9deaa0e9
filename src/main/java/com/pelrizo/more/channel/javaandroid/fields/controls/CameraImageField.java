/*
 * Image attachment control whose preview opens a small popup offering camera, gallery and clear
 * actions. buildLayout adds the preview and builds the popup dialog once. Each tap on the preview
 * refreshes the clear button, then places the popup next to the preview; the option listeners
 * dismiss the popup and act on this field. Camera capture runs in a CameraCaptureThread, which
 * reads the width and height set through setSize. setText moves text changes made from that thread
 * onto the UI thread through SetTextTask.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

public class CameraImageField extends AttachmentControl {

    /**
     * Requested capture size, sent to the camera connector; -1 until setSize is called.
     */
    protected int width = -1;
    protected int height = -1;
    /**
     * Read from the field's "startCamera" setting, defaulting to false; when true, buildLayout
     * starts a capture right away.
     */
    private boolean cameraOnStart = false;

    public CameraImageField(Context context, FormField field) {
        super(context, field);
        cameraOnStart = ValueUtils.toBoolean(field.resolveField("startCamera", false));
    }

    /**
     * Sizes the picker popup, places it relative to the preview's screen position and shows it.
     */
    void showDialog(AlertDialog dialog, LinearLayout layout) {
        int optionCount = 2;
        float popupWidthValue = 140.0f;

        // The count includes children set to GONE, so the delete button's visibility does not
        // change the chosen width.
        if (layout.getChildCount() > optionCount) {
            popupWidthValue = 200.0f;
        }

        int requiredWidth = UiHelper.dpToPxInt(popupWidthValue, getContext());
        int[] previewLocation = new int[2];
        preview.getLocationOnScreen(previewLocation);
        int previewX = previewLocation[0];
        int previewY = previewLocation[1];
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.gravity = Gravity.TOP;

        // Centres the popup on the preview's left edge and keeps it on screen: with a 1080px
        // screen and a 400px popup, previewX 100 gives max(0, -100) = 0, and previewX 900 gives
        // min(700, 680) = 680.
        params.x = Math.min(
                Math.max(0, previewX - (requiredWidth / 2)),
                DeviceUtils.getScreenSizePx(getContext()).x - requiredWidth
        );
        // The popup's top lines up with the preview's top on screen.
        params.y = previewY;
        dialogWindow.setAttributes(params);

        dialog.show();

        // The pixel width is applied to the dialog window once it is showing; the height wraps the
        // buttons.
        dialogWindow.setLayout(requiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Hides the clear button when there is no value or the field is required, so a required image
     * cannot be cleared from the popup.
     */
    void updateClearButton(LinearLayout layout, ImageButton deleteButton) {
        if (preview.getValue() == null || getCurrentField().isRequired()) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }

        // Re-measures the button row after the visibility change.
        layout.requestLayout();
    }

    @Override
    public void buildLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Only the preview is added to this control; the picker buttons live in the dialog.
        addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        preview.setPadding(0, 0, 0, 0);
        preview.setImagePath(null);
        preview.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout pickerLayout = new LinearLayout(getContext());
        pickerLayout.setOrientation(LinearLayout.HORIZONTAL);
        pickerLayout.setGravity(Gravity.CENTER);

        ImageButton deleteButton = new ImageButton(getContext());
        deleteButton.setImageResource(DrawableIds.content_delete);
        deleteButton.setBackgroundColor(Color.TRANSPARENT);

        ImageButton cameraButton = new ImageButton(getContext());
        cameraButton.setImageResource(DrawableIds.icon_camera_field);
        cameraButton.setBackgroundColor(Color.TRANSPARENT);

        ImageButton galleryButton = new ImageButton(getContext());
        galleryButton.setImageResource(DrawableIds.icon_gallery_field);
        galleryButton.setBackgroundColor(Color.TRANSPARENT);

        // The add order sets the buttons left to right: camera, gallery, delete.
        pickerLayout.addView(cameraButton, buttonParams);
        pickerLayout.addView(galleryButton, buttonParams);
        pickerLayout.addView(deleteButton, buttonParams);
        pickerLayout.setLayoutParams(buttonParams);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // One dialog is created here and shared by all listeners; each preview tap shows it again
        // and each option dismisses it.
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(pickerLayout);

        cameraButton.setOnClickListener(new CameraOptionListener(this, dialog));
        galleryButton.setOnClickListener(new GalleryOptionListener(this, dialog));
        deleteButton.setOnClickListener(new ClearImageListener(this, dialog));

        PickerClickListener clickListener = new PickerClickListener(this, pickerLayout, deleteButton, dialog);

        preview.setOnClickListener(clickListener);

        // A capture begins as soon as the layout is built, without a user tap.
        if (cameraOnStart) {
            startCamera();
        }
    }

    /**
     * Each call creates and starts a new thread named "CtrlCamera", so the capture runs off the UI
     * thread.
     */
    public void startCamera() {
        Thread t = new CameraCaptureThread(this, "CtrlCamera");
        t.start();
    }

    /**
     * The capture thread reads these when it calls the connector's "get", so set them before
     * startCamera.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Sets the text directly with no thread check; SetTextTask calls this on the UI thread.
     */
    public void setTextInternal(String filePath) {
        super.setText(filePath);
    }

    /**
     * Posts to the view's queue so the text is applied on the UI thread; CameraCaptureThread calls
     * this from its worker thread. On the UI thread the text is applied directly, so a caller that
     * guards its own text change (AttachmentField.setValue) sees it happen inside the guard.
     */
    @Override
    public void setText(String s) {
        if (Looper.myLooper() == Looper.getMainLooper())
            setTextInternal(s);
        else
            post(new SetTextTask(this, s));
    }
}
