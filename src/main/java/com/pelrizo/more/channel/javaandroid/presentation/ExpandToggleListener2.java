/*
 * Click handler for a collapsible section of the settings form. The arrow image and the content's
 * visibility change together. Opening also posts ScrollToViewTask, which reads the content,
 * margin, divider and form layout held here to bring the opened content into view.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.javaandroid.DrawableIds;

class ExpandToggleListener2 implements View.OnClickListener {
    final ImageView android;
    final LinearLayout content;
    final LinearLayout div;
    final SettingsForm form;
    /**
     * Extra pixels that ScrollToViewTask adds to or subtracts from its scroll target.
     */
    final int margin;

    ExpandToggleListener2(SettingsForm form, LinearLayout content, ImageView android, int margin, LinearLayout div) {
        this.form = form;
        this.content = content;
        this.android = android;
        this.margin = margin;
        this.div = div;
    }

    @Override
    public void onClick(View v) {
        // Opening posts the scroll so it runs after layout
        // has given the content its height.
        if (this.content.getVisibility() == View.GONE) {
            this.android.setImageResource(DrawableIds.arrow_expanded);
            this.content.setVisibility(View.VISIBLE);
            this.content.post(new ScrollToViewTask(this));
            return;
        }
        this.android.setImageResource(DrawableIds.arrow_collapsed);
        this.content.setVisibility(View.GONE);
    }
}
