/*
 * Once the media is prepared, sizes the video view to the clip's pixel size and registers a
 * listener for later size changes.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.media.MediaPlayer;
import android.widget.LinearLayout;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final VideoPlayerView owner;

    VideoPreparedListener(VideoPlayerView videoview) {
        this.owner = videoview;
    }

    public void onPrepared(MediaPlayer mp) {
        // A zero width or height means the size is not known yet, and the layout is then left
        // unchanged.
        if (mp.getVideoWidth() != 0 && mp.getVideoHeight() != 0) {
            owner.video.setLayoutParams(new LinearLayout.LayoutParams(mp.getVideoWidth(), mp.getVideoHeight()));
        }
        mp.setOnVideoSizeChangedListener(new VideoSizeChangedListener(this));
    }
}
