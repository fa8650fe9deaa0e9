/*
 * Tab header made of a centred row with an optional icon and an uppercase label, above a 3 dp bar
 * that marks the selected tab. TabsField builds one per tab in setTabIndicator and calls select or
 * clearSelection as the current tab changes; the bar uses the same colour as the text.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;

/**
 * Tab indicator with an optional icon and label, and a bar underneath that
 * marks the selected tab.
 */
public class TabIndicatorView extends LinearLayout
{
    protected LinearLayout labelRow;
    protected View indicator;
    protected int foregroundColor;

    /**
     * Initialised after the LinearLayout constructor has run, so getContext is already available;
     * 2 dp of spacing used around and between the label parts.
     */
    protected int padding = UiHelper.dpToPxInt(2.0F, this.getContext());
    final TabsField tabs;

    public TabIndicatorView(TabsField tabs, Context context, int textColor)
    {
        super(context);
        this.tabs = tabs;
        this.foregroundColor = textColor;
        // 0 means no text colour was configured, so dark grey is used for both the label and the
        // selection bar.
        if (this.foregroundColor == 0)
            this.foregroundColor = Color.DKGRAY;
        setOrientation(LinearLayout.VERTICAL);
        labelRow = new LinearLayout(context);
        labelRow.setGravity(Gravity.CENTER);
        labelRow.setPadding(padding, 0, padding, 0);
        // Height 0 with weight 1 gives the label row all the height except the bar's 3 dp.
        addView(labelRow, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1));
        indicator = new View(context);
        addView(indicator, LayoutParams.MATCH_PARENT,
                UiHelper.dpToPxInt(3.0F, context));

    }

    public void clearSelection()
    {
        indicator.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Appends views to the label row, so each call adds to whatever earlier calls put there.
     */
    public void setLabel(String label, Drawable icon)
    {

        if (icon != null)
        {
            // Icons are 36 dp in icon-only mode and 20 dp when shown beside text.
            int size = UiHelper.dpToPxInt("icon".equals(tabs.resolveField(
                    "tabLabelType", "")) ? 36.0F : 20.0F, getContext());
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageDrawable(icon);
            labelRow.addView(image, size, size);
            // Twice the padding, 4 dp, separates the icon from a label that follows it.
            if (!StringUtils.isNullOrEmpty(label))
                image.setPadding(0, 0, padding * 2, 0);
        }
        if (!StringUtils.isNullOrEmpty(label))
        {
            TextView text = new TextView(getContext());
            text.setText(label);
            text.setAllCaps(true);
            text.setTextColor(foregroundColor);
            float textSize = tabs.getDimension("headerTitleTextSize", 1f);
            // The default of 1 marks an unset dimension; only a larger value replaces the
            // TextView's own text size.
            if (textSize > 1f)
                text.setTextSize(textSize);
            labelRow.addView(text, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

    }

    public LinearLayout getContent()
    {
        return labelRow;
    }

    public void select()
    {
        indicator.setBackgroundColor(this.foregroundColor);
    }

}
