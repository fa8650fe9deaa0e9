/*
 * Fragment that covers the activity content with a white layout holding a zoomable TouchImageView
 * of the owner's image and a close button in the top-right corner. ExpandableImageView adds it
 * under TAG. The close button calls closeFullscreen, which removes the fragment found by that tag
 * and shows the action bar again on the main thread. The action bar is hidden while the fragment
 * is resumed and shown again when it pauses. The stored context is cast to MOREActivity
 * throughout, so it must be one.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

/**
 * Custom Fragment element used to expand the
 * current image to the full screen size.
 */
@SuppressLint("ValidFragment")
class FullscreenFragment extends Fragment
{
    /**
     * Tag used to identify the fragment dialog
     */
    public static final String TAG = "ExpandableFragment";

    /**
     * Context given at construction. It is used to build views and is cast to MOREActivity for
     * fragment and action bar access.
     */
    private Context context;
    final ExpandableImageView owner;


    public FullscreenFragment(final ExpandableImageView pOwner, Context context)
    {
        super();
        owner = pOwner;
        this.context = context;
    }

    //region Build methods
    /**
     * Build the view response
     * @return the fragment view
     */
    private View buildContentView()
    {
        RelativeLayout content = new RelativeLayout(context);
        content.setBackgroundColor(Color.WHITE);

        ImageButton close = new ImageButton(context);
        close.setImageResource(DrawableIds.close_fullscreen_button);
        close.setOnClickListener(new CloseClickListener(this));

        // 40 dp converted to pixels gives a square close button. The margins below put it 10 dp
        // from the top and right edges.
        int widthHeightButton = com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper.dpToPxInt(40, getContext());
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(widthHeightButton, widthHeightButton);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLp.topMargin = closeLp.rightMargin = UiHelper.dpToPxInt(10, context);

        content.addView(close, closeLp);

        TouchImageView imageContent = new TouchImageView(context);
        // The owner's value is decoded again at scale 1 instead of reusing its preview drawable,
        // so the full image is shown. The value must be a byte array.
        imageContent.setImageDrawable(UiHelper.decodeScaledDrawable(getContext(), (byte[])owner.getValue(), 1));

        RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        content.addView(imageContent, imageLp);

        // The image fills the parent and is added after the button, so the button is brought to
        // the front to stay visible and clickable.
        close.bringToFront();

        return content;
    }
    //endregion

    //region Fullscreen control
    /**
     * Close full screen
     */
    public void closeFullscreen() {
        // A null context passes the cast and returns early. A context that is not a MOREActivity
        // throws ClassCastException here.
        MOREActivity currentActivity = (MOREActivity)this.context;
        if(currentActivity == null)
            return;
        FragmentManager fManager = ((MOREActivity) this.context).getSupportFragmentManager();
        // Removes whichever fragment was added with TAG, not necessarily this instance. If none is
        // found, nothing is removed but the action bar is still shown.
        Fragment currentFragment = fManager.findFragmentByTag(TAG);
        if(currentFragment != null) {
            FragmentTransaction fTransaction = fManager.beginTransaction();
            fTransaction.remove(currentFragment);
            fTransaction.commit();
        }

        // The action bar is also shown through ShowActionBarRunnable on the main thread, in
        // addition to onPause, which shows it when the fragment leaves the foreground.
        DeviceUtils.runOnMainThread(new ShowActionBarRunnable(this, currentActivity));
    }
    //endregion

    @Override
    @Nullable
    public View onCreateView(LayoutInflater pInflater, @Nullable ViewGroup pContainer, @Nullable Bundle pSavedState) {
        // A new view tree is built each time the fragment creates its view. The inflater,
        // container and saved state are not used.
        return buildContentView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shows the action bar again when the fragment leaves the foreground, undoing the hide in
        // onResume.
        if(((MOREActivity)context).getSupportActionBar() != null)
            ((MOREActivity)context).getSupportActionBar().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(((MOREActivity)context).getSupportActionBar() != null)
            ((MOREActivity)context).getSupportActionBar().hide();
    }
}
