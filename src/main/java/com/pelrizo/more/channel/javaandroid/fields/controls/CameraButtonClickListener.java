/*
 * Click handler for the camera button that starts video capture on the owning capture view through
 * startCamera.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class CameraButtonClickListener implements View.OnClickListener {

    final VideoCaptureView owner;

    CameraButtonClickListener(VideoCaptureView videocaptureview) {
        this.owner = videocaptureview;
    }

    public void onClick(View v) {
        owner.startCamera();
    }
}
