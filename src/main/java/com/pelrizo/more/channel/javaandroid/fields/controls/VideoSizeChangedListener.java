/*
 * On a size change with known dimensions, makes a taller-than-wide video view fill its parent's
 * width at the frame's aspect ratio, then adds a surface callback.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;

class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {

    final VideoPreparedListener owner;

    VideoSizeChangedListener(VideoPreparedListener videopreparedlistener) {
        this.owner = videopreparedlistener;
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mp.getVideoWidth() != 0 && mp.getVideoHeight() != 0) {
            View p = (View) owner.owner.video.getParent();
            // h is height over width; e.g. 1080x1920 frames give about 1.78, so a 400 px wide
            // parent gets a view 711 px tall.
            double h = (double)height/(double)width;
            if (owner.owner.video.getHeight() > owner.owner.video.getWidth()) {
                owner.owner.video.setLayoutParams(new LinearLayout.LayoutParams(p.getWidth(), (int)(h * p.getWidth())));
            }
            // A new surface callback is added on each size change that has known dimensions.
            owner.owner.video.getHolder().addCallback(new VideoSurfaceCallback(this));
        }
    }
}
