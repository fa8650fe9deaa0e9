/*
 * Wraps a VideoView that has playback controls, centered in this layout, and holds a path and an
 * opaque value alongside it. setVideoPath loads the URI only when the path changes, and
 * VideoPreparedListener then sizes the video once the media is ready.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelrizo.more.util.java.StringUtils;

public class VideoPlayerView extends LinearLayout
{
    VideoView video;
    private Object value;
    private String videoPath;

    public VideoPlayerView(Context context)
    {
        super(context);
        video = new VideoView(context);
        video.setMediaController(new MediaController(context));
        // When the media is ready this listener sizes the video; it also chains the size-change
        // and surface listeners.
        video.setOnPreparedListener(new VideoPreparedListener(this));
        addView(video, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
    }

    public Object getValue()
    {
        return value;
    }

    public String getVideoPath()
    {
        return videoPath;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public void setVideoPath(String path)
    {
        // Paths are compared by reference, so an equal string held in another object still
        // reloads; a null or empty path clears the video URI.
        if (videoPath != path)
        {
            videoPath = path;
            if (!StringUtils.isNullOrEmpty(videoPath))
            {
                video.setVideoURI(Uri.parse(videoPath));
            }
            else
            {
                video.setVideoURI(null);
            }
        }
    }
}
