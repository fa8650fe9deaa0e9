/*
 * Click handler placed on the whole capture view, so that a tap anywhere on it starts the video
 * camera.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class CameraClickListener implements View.OnClickListener {

    final VideoCaptureView owner;

    CameraClickListener(VideoCaptureView videocaptureview) {
        this.owner = videocaptureview;
    }

    public void onClick(View v) {
        owner.startCamera();
    }
}
