/*
 * Vertical LinearLayout that remembers the color set through setBackgroundColor, so
 * shadeBackground can tint it for a while and restoreBackground can put it back.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

public class ShadedLinearLayout extends LinearLayout {
    /**
     * Last color set through setBackgroundColor; the shade and restore methods call super
     * directly, so this value is kept.
     */
    private int mBackgroundColor;
    final MenuView menuView;

    public ShadedLinearLayout(MenuView android, Context context) {
        super(context);
        this.menuView = android;
        setOrientation(LinearLayout.VERTICAL);
    }

    public ShadedLinearLayout(MenuView android, Context context, int color) {
        this(android, context);
        setBackgroundColor(color);
    }

    // Lightens dark backgrounds and darkens light ones.
    public void shadeBackground() {
        int colorDelta = 20;
        int red = Color.red(this.mBackgroundColor);
        int green = Color.green(this.mBackgroundColor);
        int blue = Color.blue(this.mBackgroundColor);
        // This is a sum, not an average: above 382, about half of 765, counts as light. For
        // example, white gives 765, so the delta is -20 and the result is 235,235,235.
        int average = red + green + blue;
        if (average > 382) {
            colorDelta = -20;
        }
        // Each channel is clamped to 0..255.
        super.setBackgroundColor(Color.rgb(Math.max(0, Math.min(red + colorDelta, 255)), Math.max(0, Math.min(green + colorDelta, 255)), Math.max(0, Math.min(blue + colorDelta, 255))));
    }

    public void restoreBackground() {
        super.setBackgroundColor(this.mBackgroundColor);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        this.mBackgroundColor = color;
    }
}
