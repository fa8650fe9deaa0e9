/*
 * Overlay whose panel is offset to cover the right 60% of the screen, enters and leaves with the
 * slide_in_right and slide_out_right animations, and holds a shadow strip beside a column of
 * header and form content. SlidingPanel calls updateLayout on attach and on configuration change,
 * so the offset follows the current screen width.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.javaandroid.AnimationResources;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class SliderPresentation extends OverlayPresentation {
    protected LinearLayout contentColumn;
    protected LinearLayout rowLayout;

    @Override
    public String getLabel() {
        return "slider";
    }

    @Override
    protected void updateLayout() {
        // The left margin is the width minus 60% of it, truncated: a 1000 px wide screen gives
        // 1000 - 600 = 400. The cast holds because the panel sits in the backdrop, a FrameLayout.
        int i = DeviceUtils.getScreenSizePx(getContext()).x;
        ((FrameLayout.LayoutParams) this.panel.getLayoutParams()).leftMargin = i - ((int) (i * 0.6f));
    }

    @Override
    protected int getExitAnimation() {
        return AnimationResources.slide_out_right;
    }

    @Override
    protected int getEnterAnimation() {
        return AnimationResources.slide_in_right;
    }

    @Override
    protected void setContentView(View view) {
        // The base call attaches the backdrop and starts the enter animation before the panel's
        // children are built here.
        super.setContentView(view);
        this.shadow.setBackgroundDrawable(getContext().getResources().getDrawable(DrawableIds.containergrid_shadow_0));
        this.contentColumn = new LinearLayout(getContext());
        this.contentColumn.setOrientation(LinearLayout.VERTICAL);
        // The header sits on top at headerHeight dp, 50 by default, with the content below it.
        this.contentColumn.addView(this.header, ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(this.headerHeight, getContext()));
        this.contentColumn.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.rowLayout = new LinearLayout(getContext());
        this.rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The shadow is a fixed strip of shadowWidth dp, 10 by default, to the left of the content
        // column.
        this.rowLayout.addView(this.shadow, UiHelper.dpToPxInt(this.shadowWidth, getContext()), ViewGroup.LayoutParams.MATCH_PARENT);
        this.rowLayout.addView(this.contentColumn, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.panel.addView(this.rowLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Shown here because createLayouts leaves the panel GONE.
        this.panel.setVisibility(View.VISIBLE);
    }
}
