package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.util.java.logging.Logger;

import java.util.List;

/**
 * Abstraction controller of camera implementations. See {@link CameraController} for more
 * documentation details. This controller invokes the operations.
 * @hidden
 */
@SuppressLint("NewApi")
public class CameraPreview extends SurfaceView implements Camera.AutoFocusCallback,
        SurfaceHolder.Callback {
    /** Link with the main module for logging purposes, tag for filtering logs */
    private static final String TAG = "CtrlDeviceCamera";

    /** Main application module logger reference */
    private static final Logger log = new Logger();

    private Camera.PictureCallback pictureCallback;
    private boolean stopped = true;
    /**
     * Set in surfaceChanged from the supported focus modes, and false until the first surface
     * change.
     */
    private boolean autoFocusSupported = false;
    private CameraController controller;

    /**
     * Creates a camera preview controller just by passing the context, it will
     * work by default.
     * @param context Context
     */
    public CameraPreview(Context context) {
        super(context);

        // Only checks for the camera feature here; the camera itself is opened in start().
        controller = new CameraController(context);
        controller.init();
    }

    /**
     * After auto focus supported check, action will be passed to camera and image
     * retrieved according to auto-focus.
     * @param pictureCallback Camera picture callback and where byte[] can be modified.
     */
    public void takePicture(Camera.PictureCallback pictureCallback) {
        Dictionary2 args = new Hashtable();
        // Stored so onAutoFocus can use it. A new call replaces any callback still waiting for
        // focus.
        this.pictureCallback = pictureCallback;

        if (autoFocusSupported) {
            // the picture is taken in onAutoFocus()
            args.put(CameraController.PARAM_AUTO_FOCUS_CALLBACK, this);
            controller.invokeOperation(CameraController.OPERATION_SET_AUTO_FOCUS_CALLBACK, args);
            Logger.debug(log, TAG + ": waiting for auto focus to take picture");
        } else {
            // just take picture
            args.put(CameraController.PARAM_PICTURE_CALLBACK, this.pictureCallback);
            controller.invokeOperation(CameraController.OPERATION_TAKE_PICTURE, args);
            Logger.debug(log, TAG + ": (no auto focus) taking picture");
        }
    }

    /**
     * Opens the camera before registering the surface callback, so surfaceCreated has a camera to
     * attach to. If no camera matches, this throws and stopped stays true.
     */
    public void start() {
        controller.start();

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // Required for camera preview on old platform versions; later versions set this type
        // automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        stopped = false;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Takes the picture whether or not focus succeeded.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // stop focus mode
        camera.cancelAutoFocus();
        // take picture
        camera.takePicture(null, null, pictureCallback);

        // log
        Logger.debug(log, TAG + ": picture taken");
    }

    protected void setCameraFacing(int value) {
        controller.setCameraFacing(value);
    }

    protected void setCameraNotAvailableMessage(String value) {
        controller.setCameraNotAvailableMessage(value);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.
        if (holder.getSurface() != null) {
            controller.invokeOperation(CameraController.OPERATION_STOP_PREVIEW, null);

            // log
            Logger.debug(log, TAG + ": surface changed, camera preview stopped");

            // 1. set preview size and make any resize, rotate or reformatting changes here
            Camera.Parameters parameters = (Camera.Parameters) controller
                    .invokeOperation(CameraController.OPERATION_GET_CAMERA_PARAMETERS, null);

            // set auto-focus
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Only FOCUS_MODE_AUTO counts here; takePicture uses this flag to decide whether to
            // wait for focus.
            autoFocusSupported = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);

            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            // apply 100% quality compression on jpeg pictures
            parameters.setJpegQuality(100);

            // log
            Logger.debug(log, TAG + ": jpeg quality -> " + parameters.getJpegQuality());

            // set orientation according to the current configuration
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                parameters.set("orientation", "portrait");
            } else {
                parameters.set("orientation", "landscape");
            }

            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            Camera.Size optimalPreviewSize = null;
            float previewRatioDiff = Float.MAX_VALUE;
            // use container as reference (rotated when not in landscape)
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                // XOR swap of width and height, e.g. a 1080x1920 portrait surface becomes
                // 1920x1080, matching camera sizes, which are listed in landscape.
                width ^= height;
                height ^= width;
                width ^= height;
            }
            // Example: 1920 / 1080 gives a target ratio of about 1.78.
            float targetRatio = (float)width / height;
            Logger.debug(log, TAG + ": target size -> " + width + " / " + height +
                    " ratio:" + targetRatio);
            // choose optimal
            for (Camera.Size size : previewSizes) {
                float sizeRatio = (float) size.width / size.height;

                // previewRatioDiff holds the ratio of the size chosen so far, not a difference. A
                // size replaces it only when strictly closer to targetRatio, so the first of
                // equally close sizes wins.
                if (optimalPreviewSize != null &&
                        Math.abs(targetRatio - sizeRatio) < Math.abs(targetRatio - previewRatioDiff)) {
                    optimalPreviewSize = size;
                    previewRatioDiff = sizeRatio;
                } else if (optimalPreviewSize == null) {
                    optimalPreviewSize = size;
                    previewRatioDiff = sizeRatio;
                }
            }

            // for picture choose the closest aspect ratio as well
            Camera.Size optimalPictureSize = null;
            // choose optimal
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            for (Camera.Size size : pictureSizes) {
                float sizeRatio = (float) size.width / size.height;

                // With <= a later size that is equally close replaces an earlier one, so the last
                // such picture size wins. The first iteration overwrites the ratio carried over
                // from the preview loop.
                if (optimalPictureSize != null &&
                        (Math.abs(targetRatio - sizeRatio) <= Math.abs(targetRatio - previewRatioDiff))) {
                    previewRatioDiff = sizeRatio;
                    optimalPictureSize = size;
                } else if (optimalPictureSize == null) {
                    previewRatioDiff = sizeRatio;
                    optimalPictureSize = size;
                }
            }

            // Needs an open camera, since updateDisplayOrientation throws otherwise; it also sets
            // the display orientation.
            parameters.setRotation(controller.updateDisplayOrientation());

            // apply optimal sizes
            Logger.debug(log, TAG + ": preview size -> " + optimalPreviewSize.width + " / " +
                    optimalPreviewSize.height);
            parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);

            Logger.debug(log, TAG + ": picture size -> " + optimalPictureSize.width + " / " +
                    optimalPictureSize.height);
            parameters.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);

            requestLayout();

            // 2. restart preview (after changing parameters)
            Dictionary2 args = new Hashtable();
            args.put(CameraController.PARAM_CAMERA_PARAMETERS, parameters);
            // All parameters are applied in one call before the preview restarts. A failure is
            // only logged, and the preview is still started.
            controller.invokeOperation(CameraController.OPERATION_SET_CAMERA_PARAMETERS, args);
            controller.invokeOperation(CameraController.OPERATION_START_PREVIEW, null);

            // log
            Logger.debug(log, TAG + ": camera reset and starting preview");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, tell the camera where to draw.
        Dictionary2 args = new Hashtable();
        // If start() has not opened a camera, the controller ignores this call.
        args.put(CameraController.PARAM_PREVIEW_DISPLAY, holder);
        controller.invokeOperation(CameraController.OPERATION_SET_PREVIEW_DISPLAY, args);

        // log
        Logger.debug(log, TAG + ": camera set");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview.
        // Because the CameraDevice object is not a shared resource, it's very
        // important to release it when the activity is paused.
        holder.removeCallback(this);
        controller.stop();
        // Lets CameraLayout.start() reopen the camera the next time.
        stopped = true;

        // log
        Logger.debug(log, TAG + ": surface destroyed");
    }
}
