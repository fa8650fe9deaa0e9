/*
 * Content column for GuestSettingsForm. On each configuration change, such as a rotation, it
 * recomputes the owner's scroll container width as the screen width minus the side padding, capped
 * at 800 dp, using the same rule as buildLayout.
 */
package com.brarolor.g;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

class ResizingLayout extends LinearLayout {
    ResizingLayout(GuestSettingsForm form, Context context, int padding) {
        super(context);
        owner = form;
        sidePadding = padding;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        owner.scrollContainer.getLayoutParams().width = Math.min(DeviceUtils.getScreenSizePx(getContext()).x - sidePadding, UiHelper.dpToPxInt(800f, getContext()));
    }

    final GuestSettingsForm owner;
    final int sidePadding;
}
