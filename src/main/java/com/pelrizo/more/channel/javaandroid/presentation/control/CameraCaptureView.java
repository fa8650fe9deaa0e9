package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.content.Context;
import android.hardware.Camera;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

/**
 * The view that allows a user to take a picture using his\her camera device
 */
public class CameraCaptureView extends CameraLayout {
    /**
     * This activity receives the captured JPEG data.
     */
    final PhotoCaptureActivity activity;

    //<editor-fold desc="CameraCaptureView(PhotoCaptureActivity, Context)">
    /**
     * Creates a new instance of this class
     * @param activity The parent activity
     * @param context The context
     */
    public CameraCaptureView(PhotoCaptureActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
    //</editor-fold>

    //<editor-fold desc="initActions()">
    @Override
    public void initActions() {
        super.initActions();

        // Resize the take picture button
        ImageButton button = (ImageButton) actionsLayer.findViewWithTag("take_picture");
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) button.getLayoutParams();
        // The take picture button is resized to a 64dp square.
        param.height = param.width = UiHelper.dpToPxInt(64, this.getContext());
        button.setBackgroundResource(DrawableIds.camera_button_selector);
    }

    //</editor-fold>

    //<editor-fold desc="createPreview(Context)">
    @Override
    protected CameraPreview createPreview(Context context) {
        return new CameraSurfaceView(this, context);
    }
    //</editor-fold>

    //<editor-fold desc="onPictureTaken(byte[], Camera)">
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The picture is saved first. savePicture calls finish(), so the parent handling runs
        // while the activity is finishing.
        activity.savePicture(data);

        super.onPictureTaken(data, camera);
    }
    //</editor-fold>
}
