package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * This is the preview used by CameraCaptureView.
 */
public class CameraSurfaceView extends CameraPreview {
    final CameraCaptureView owner;

    //<editor-fold desc="CameraSurfaceView(CameraCaptureView, Context)">
    public CameraSurfaceView(CameraCaptureView owner, Context context) {
        super(context);
        this.owner = owner;
    }
    //</editor-fold>

    //<editor-fold desc="start()">
    @Override
    public void start() {
        // Set the camera that will be operated
        this.setCameraFacing(2);

        // Start the preview
        super.start();
    }
    //</editor-fold>

    //<editor-fold desc="surfaceCreated(SurfaceHolder)">
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // SurfaceView skips onDraw by default. Clearing this flag lets the view draw.
        setWillNotDraw(false);
    }
    //</editor-fold>
}
