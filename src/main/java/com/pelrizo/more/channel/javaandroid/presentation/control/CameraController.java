package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.logging.Logger;

import lombok.SneakyThrows;

/**
 * Abstraction controller of camera implementations, the {@link CameraPreview} invokes
 * the operations. See also {@link CameraLayout}.
 * @hidden
 */
public class CameraController {
    /** Link with the main module for logging purposes, tag for filtering logs */
    static final String TAG = "DeviceCamera";

    /** Operation argument key for the preview display holder */
    static final int PARAM_PREVIEW_DISPLAY = 0;

    /** Operation argument key for the picture callback */
    static final int PARAM_PICTURE_CALLBACK = 1;

    /** Operation argument key for the camera parameters */
    static final int PARAM_CAMERA_PARAMETERS = 2;

    /** Operation argument key for the auto focus callback */
    static final int PARAM_AUTO_FOCUS_CALLBACK = 3;

    /** Option for required front camera */
    public static final int FACING_FRONT = 0x01;

    /** Option for required back camera */
    public static final int FACING_BACK = 0x02;

    /** Operation for retrieving the camera parameters */
    static final String OPERATION_GET_CAMERA_PARAMETERS = "operation_get_camera_parameters";
    /** Operation for setting camera parameters on camera instance */
    static final String OPERATION_SET_CAMERA_PARAMETERS = "operation_set_camera_parameters";

    /** Camera auto focus callback */
    static final String OPERATION_SET_AUTO_FOCUS_CALLBACK = "operation_set_camera_auto_focus_callback";

    /** Operation for telling the camera to set the preview display */
    static final String OPERATION_SET_PREVIEW_DISPLAY = "operation_set_preview_display";

    /** Start camera preview display operation */
    static final String OPERATION_START_PREVIEW = "operation_start_preview";

    /** Stop camera preview display operation */
    static final String OPERATION_STOP_PREVIEW = "operation_stop_preview";

    /** Take a picture */
    static final String OPERATION_TAKE_PICTURE = "operation_take_picture";

    /** Main application module logger reference */
    private static final Logger log = new Logger();

    /**
     * Null until start() opens a camera and again after stop(); invokeOperation does nothing while
     * it is null.
     */
    private Camera camera;
    private Camera.CameraInfo cameraInfo;

    /**
     * Bit mask: FACING_FRONT | FACING_BACK (3) means any camera is accepted.
     */
    private int facing = FACING_FRONT | FACING_BACK;
    private String noCameraMessage = "no cameras available with current configuration!";
    private Context mContext;

    CameraController(Context context) {
        this.mContext = context;
    }

    /**
     * Only logs. A device without the feature still proceeds to start(), which then throws.
     */
    private void checkCameraFeature() {
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Logger.error(log, TAG + ": device does not have any camera");
        }  else {
            Logger.debug(log, TAG + ": camera(s) has(have) been found");
        }
    }

    /**
     * Use by the {@link CameraPreview} helper.
     * @param operation One of the OPERATION_ keys of this class.
     * @param parameters Operation arguments, keyed by the PARAM_ constants.
     * @return the result of the method chain according to the operation procedure
     */
    Object invokeOperation(String operation, Dictionary2 parameters) {
        // Every failure is caught and logged. Only OPERATION_GET_CAMERA_PARAMETERS returns a
        // value; every other call returns null.
        if (camera != null) {
            try {
                // A switch on a String matches with equals; an unknown operation does nothing.
                switch (operation) {
                    case OPERATION_GET_CAMERA_PARAMETERS:
                        return camera.getParameters();
                    case OPERATION_SET_CAMERA_PARAMETERS:
                        camera.setParameters((Camera.Parameters) parameters.get(PARAM_CAMERA_PARAMETERS));
                        break;
                    case OPERATION_SET_AUTO_FOCUS_CALLBACK:
                        camera.autoFocus((Camera.AutoFocusCallback) parameters.get(PARAM_AUTO_FOCUS_CALLBACK));
                        break;
                    case OPERATION_SET_PREVIEW_DISPLAY:
                        camera.setPreviewDisplay((SurfaceHolder) parameters.get(PARAM_PREVIEW_DISPLAY));
                        break;
                    case OPERATION_START_PREVIEW:
                        camera.startPreview();
                        break;
                    case OPERATION_STOP_PREVIEW:
                        camera.stopPreview();
                        break;
                    case OPERATION_TAKE_PICTURE:
                        camera.takePicture(null, null, (Camera.PictureCallback) parameters.get(PARAM_PICTURE_CALLBACK));
                        break;
                }

            } catch (Exception e) {
                // log and ignore
                Logger.error(log, TAG + ": " + e.getMessage());
            }
        }

        return null;
    }

    /**
     * <p>Uses what is defined in {@link Camera.CameraInfo#orientation}, the display rotation
     * and the facing of the opened camera.</p>
     * <p>Mainly updates the display orientation.</p>
     * <p>Must call while camera should already be set.</p>
     * @return The appropriate rotation in degrees of camera (for {@link Camera.Parameters#setRotation(int)} (if
     * it needs to be set).
     * @throws IllegalStateException If not called after invoking {@link #start()}.
     * @see CameraController#start
     */
    int updateDisplayOrientation() {
        if (cameraInfo == null || camera == null) {
            throw new IllegalStateException("you should call init() followed by start() before calling this method");
        }

        int rotation = 0;
        // The context is cast to Activity, so the controller must be built with an Activity
        // context.
        switch (((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }

        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) { // front camera
            // Front camera: the sum is negated for mirroring, e.g. sensor 270 at rotation 0 gives
            // (360 - 270) % 360 = 90.
            result = (360 - ((rotation + cameraInfo.orientation) % 360)) % 360;
        } else { // back camera
            // Back camera: sensor 90 at rotation 270 gives (90 - 270 + 360) % 360 = 180.
            result = (cameraInfo.orientation - rotation + 360) % 360;
        }

        camera.setDisplayOrientation(result);
        return result;
    }

    void init() {
        checkCameraFeature();
    }

    /**
     * When you initialize your {@link CameraPreview} instance you should call this method with
     * the required camera.
     * @param value Select the list of supported masks: {@link #FACING_FRONT}, {@link #FACING_BACK}.
     * @throws IllegalArgumentException If arguments are wrong.
     */
    void setCameraFacing(int value) {
        // Accepts only 1, 2 or 3: front, back, or both bits.
        if (value < FACING_FRONT || value > (FACING_FRONT | FACING_BACK)) {
            throw new IllegalArgumentException("wrong value for facing camera mask!");
        }

        facing = value;
    }

    /**
     * You should call this method to set your own message to be shown in case there's not enough
     * camera available.
     * @param value Valid string.
     */
    void setCameraNotAvailableMessage(String value) {
        noCameraMessage = value;
    }

    /**
     * SneakyThrows lets the checked Exception below escape without a throws clause, so callers see
     * it unchecked.
     */
    @SneakyThrows
    void start() {
        // A single cameraInfo is reused for each index. When a camera is found, it keeps the info
        // of the opened camera.
        int numberOfCameras = Camera.getNumberOfCameras();
        cameraInfo = new Camera.CameraInfo();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);

            if (facing == FACING_BACK && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera = Camera.open(i);
                break;
            }
            if (facing == FACING_FRONT && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                camera = Camera.open(i);
                break;
            } else if (facing == (FACING_FRONT | FACING_BACK)) {
                camera = Camera.open(i); // just assume ok with any
                break;
            } // else try next
        }

        // No cameras, or none with the requested facing, throws with the configured message.
        if (camera == null) {
            throw new Exception(noCameraMessage);
        }

        Logger.debug(log, TAG + ": camera successfully acquired");
    }

    void stop() {
        if (camera != null) {
            // Because the CameraDevice object is not a shared resource, it's very
            // important to release it when the activity is paused.
            camera.release();
            // Nulling the field lets stop() be called again safely and turns later operations into
            // no-ops.
            camera = null;

            // log
            Logger.debug(log, TAG + ": camera released");
        }
    }
}
