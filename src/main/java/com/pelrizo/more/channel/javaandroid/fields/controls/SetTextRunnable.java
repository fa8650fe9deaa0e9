/*
 * Holds text for VideoCaptureView.setTextInternal, so that setText can post the update to the
 * view's message queue.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class SetTextRunnable implements Runnable {

    final VideoCaptureView owner;
    final String text;

    SetTextRunnable(VideoCaptureView videoCaptureView, String s) {
        this.owner = videoCaptureView;
        this.text = s;
    }

    public void run() {
        owner.setTextInternal(text);
    }
}
