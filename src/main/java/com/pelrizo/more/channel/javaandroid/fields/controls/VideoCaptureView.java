/*
 * Form-field layout for capturing a video. A player on the left takes the spare width, and a 50 dp
 * column on the right holds a hidden title and the camera and gallery buttons. Tapping the view or
 * the camera button starts a new VideoCameraThread, and the gallery button calls openGallery.
 * setText posts its update, so the capture thread can call it.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class VideoCaptureView extends FieldLayoutBase {

    /**
     * Requested capture size passed to the camera connector; -1 until setSize is called.
     */
    protected int width = -1;
    protected int height = -1;

    public VideoCaptureView(Context context, FormField field) {
        super(context, field);
    }

    @Override
	public void initLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(DrawableIds.containergrid_column);
        // A weight of 1 lets the player fill whatever width the fixed 50 dp button column leaves.
        addView(videoPlayer, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
        videoPlayer.setVideoPath(null);
        videoPlayer.setBackgroundColor(Color.rgb(242, 242, 242));
		
		LinearLayout lay = new LinearLayout(getContext());
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setBackgroundColor(Color.rgb(242, 242, 242));
        lay.addView(titleView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
        titleView.setSingleLine();
        titleView.setEnabled(false);
        titleView.setVisibility(View.GONE);

		ImageButton galleryButton = new ImageButton(getContext());
        lay.addView(cameraButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        lay.addView(galleryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        lay.setWeightSum(1.0f);
        // The button column is fixed at 50 dp wide, converted to pixels for the current screen
        // density.
        addView(lay, new LayoutParams(UiHelper.dpToPxRounded(getContext(), 50), LayoutParams.WRAP_CONTENT));

		cameraButton.setImageResource(DrawableIds.ic_cam);
        galleryButton.setImageResource(DrawableIds.ic_gallery);

        setOnClickListener(new CameraClickListener(this));
        cameraButton.setOnClickListener(new CameraButtonClickListener(this));
        galleryButton.setOnClickListener(new GalleryClickListener(this));
	}

    public void startCamera()
    {
        // Each call starts a new thread, so the blocking connector calls run off the caller's
        // thread.
        VideoCameraThread aft = new VideoCameraThread(this, "CtrlVideoCamera");
        aft.start();
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public void setTextInternal(String txt)
    {
        super.setText(txt);
    }

    @Override
    public void setText(String text)
    {
        // The update is posted to the view's queue, so calls from VideoCameraThread change the
        // text on the UI thread; setTextInternal does the actual set.
        post(new SetTextRunnable(this, text));
    }
}
