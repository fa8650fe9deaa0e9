/*
 * Fixed-size empty spacer whose body is a plain view sized from "sizeX" and "sizeY" in dp, held in
 * an AutoHideLayout that can hide it on small screens when "autoHide" is set. It is never
 * editable, and its visibility follows the raw "visible" property.
 */
package com.brarolor.grid;

import android.view.View;
import android.view.ViewGroup;

import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

public class SpacerField extends FieldControl {

    @Override
    public String getLabel() {
        return resolveKey("fixedSpace");
    }

    @Override
    public Object getDisplayName() {
        return null;
    }

    @Override
    protected Object createContainer() {
        // Read once when the container is built; a later change to "autoHide" does not reach this
        // container.
        final boolean autoHide = ValueUtils.toBoolean(getRawProperty("autoHide"));
        return new AutoHideLayout(this, getContext(), autoHide);
    }

    @Override
    protected Object createBody() {
        View view = new View(getContext());

        // define size
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                UiHelper.dpToPxInt(ValueUtils.toInt(getProperty("sizeX")), getContext()),
                UiHelper.dpToPxInt(ValueUtils.toInt(getProperty("sizeY")), getContext()));

        view.setLayoutParams(layoutParams);

        return view;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public int getLabelStyle() {
        return 5;
    }

    @Override
    public void onInit() {
        super.onInit();

        getContainer().setBackgroundColor(this.backgroundColor);
    }

    @Override
    public boolean isVisible() {
        // AutoHideLayout only acts when this returns true.
        return ValueUtils.toBoolean(getRawProperty("visible"));
    }
}
