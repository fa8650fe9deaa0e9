/*
 * Action button that sets a medium, normal-weight text style on creation, applies per-side margins
 * from the style once initialized, and lets the "wrap" property decide whether the label stays on
 * one line.
 */
package com.brarolor.grid;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelrizo.more.channel.javaandroid.fields.ActionBase;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

public class ButtonField extends ActionBase {

    private void applyMargins() {
        // get layout params
        Button btnControl = (Button) this.getBodyView();
        // The body button's layout params must be margin params; each side keeps its current
        // margin unless the matching style is set.
        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) btnControl.getLayoutParams());

        int startMargin = layoutParams.leftMargin;
        int endMargin = layoutParams.rightMargin;
        int topMargin = layoutParams.topMargin;
        int bottomMargin = layoutParams.bottomMargin;

        if (getStyleOr("marginLeft", null) != null) {
            // A style that is set is read as dp, with 5 as the fallback handed to toInt, and
            // converted to pixels.
            startMargin = UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("marginLeft", null), 5), getContext());
        }

        if (getStyleOr("marginRight", null) != null) {
            endMargin = UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("marginRight", null), 5), getContext());
        }

        if (getStyleOr("marginTop", null) != null) {
            topMargin = UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("marginTop", null), 5), getContext());
        }

        if (getStyleOr("marginBottom", null) != null) {
            bottomMargin = UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("marginBottom", null), 5), getContext());
        }

        layoutParams.setMargins(startMargin, topMargin, endMargin, bottomMargin);
    }

    @Override
    protected Object createBody() {
        View view = (View) super.createBody();
        Button btnControl = (Button) view;

        btnControl.setTextSize(TextSizes.getMediumFontSize());
        btnControl.setTypeface(null, Typeface.NORMAL);

        return btnControl;
    }

    @Override
    public void onInit() {
        super.onInit();

        // Runs after super.onInit() so the body button and its layout params already exist.
        applyMargins();
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();

        View context = (View) this.context;

        // this.context is cast to View first, so the Button check only decides whether the text
        // settings apply; the text is kept to one line unless "wrap" converts to true.
        if (context instanceof Button) {
            Button btn = (Button) context;

            // set options for interior text
            btn.setSingleLine(!ValueUtils.toBoolean(this.getRawProperty("wrap")));
        }
    }
}
