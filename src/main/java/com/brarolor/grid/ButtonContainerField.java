/*
 * Button container that, after the base initialization, applies padding from the style and fixes
 * the container height at 100 dp.
 */
package com.brarolor.grid;

import com.pelrizo.more.channel.javaandroid.fields.ButtonContainerMap;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

public class ButtonContainerField extends ButtonContainerMap {

    @Override
    public void onInit() {
        super.onInit();

        // When there is no container layout, nothing is changed. Each padding style is read as
        // whole dp with 0 as the fallback, then converted to pixels; requestLayout afterwards
        // makes the changed height take effect.
        if (this.containerLayout != null) {
            // apply padding
            int paddingLeft = UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("paddingLeft"), 0), getContext());
            int paddingRight = UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("paddingRight"), 0), getContext());
            int paddingTop = UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("paddingTop"), 0), getContext());
            int paddingBottom = UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("paddingBottom"), 0), getContext());

            this.containerLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            // define container layout height
            this.containerLayout.getLayoutParams().height = UiHelper.dpToPxInt(100.0F, getContext());

            // update layout
            this.containerLayout.requestLayout();
        }
    }
}
