/*
 * Keeps the video view filling its parent's width at its current aspect ratio whenever the surface
 * changes, and stops playback when the surface is destroyed.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;

class VideoSurfaceCallback implements SurfaceHolder.Callback {

    final VideoSizeChangedListener owner;

    VideoSurfaceCallback(VideoSizeChangedListener videosizechangedlistener) {
        this.owner = videosizechangedlistener;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (width != 0 && height != 0) {
            View p = (View) owner.owner.owner.video.getParent();
            // The ratio comes from the view's current size, not the frame's; e.g. a 300x200 view
            // in a 600 px wide parent becomes 600x400.
            double h = (double)owner.owner.owner.video.getHeight()/(double)owner.owner.owner.video.getWidth();
            owner.owner.owner.video.setLayoutParams(new LinearLayout.LayoutParams(p.getWidth(), (int)(h * p.getWidth())));
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Playback stops once the surface it draws on is gone.
        owner.owner.owner.video.stopPlayback();
    }
}
