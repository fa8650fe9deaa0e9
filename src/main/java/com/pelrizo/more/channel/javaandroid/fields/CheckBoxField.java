/*
 * Presents a boolean field as a compact checkbox with custom drawables or as a switch, chosen by
 * the "compact" field setting. setValue maps incoming values to checked or unchecked and stores
 * the configured trueValue or falseValue when those exist. The view state and the stored value are
 * kept in step through setValue, which refresh and the "check", "uncheck" and "toggle" data events
 * all go through.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

public class CheckBoxField extends FieldControl {

    /**
     * Only set in compact mode. setValue swaps them only when both are non-null.
     */
    protected Drawable checkedDrawable = null;
    protected Drawable uncheckedDrawable = null;

    @Override
    public String getLabel() {
        return resolveKey("0000000116");
    }


    @Override
    protected Object createBody() {
        CompoundButton cb;
        if (ValueUtils.toBoolean(resolveField("compact", null))) {
            this.checkedDrawable = ContextCompat.getDrawable(getContext(), DrawableIds.check_selected);
            this.uncheckedDrawable = ContextCompat.getDrawable(getContext(), DrawableIds.check_unselected);

            // The unchecked icon is tinted with the text color unless compact.ignoreUncheckedTint
            // is true. The checked icon is left untinted.
            if (this.uncheckedDrawable != null && (!ValueUtils.toBoolean(resolveField("compact.ignoreUncheckedTint", false)))) {
                this.uncheckedDrawable.setColorFilter(this.textColor, PorterDuff.Mode.SRC_ATOP);
            }

            cb = new CheckBox(getContext());

            // Compensate padding
            cb.setPadding(Math.abs(cb.getPaddingLeft() - UiHelper.dpToPxInt(8f, this.getContext())), cb.getPaddingTop(), cb.getPaddingRight(), cb.getPaddingBottom());
        } else {
            // The switch is disabled when not editable. The compact checkbox is instead made
            // non-clickable in onInit.
            cb = new ReflectiveSwitchCompat(getContext());

            if (!isEditable()) {
                cb.setEnabled(false);
            }
        }


        // The display name is cast to String, so it must be a String or null.
        cb.setText((String) getDisplayName());
        cb.setOnClickListener(new CheckBoxClickListener(this));
        return cb;
    }

    @Override
    public void onInit() {
        super.onInit();
        CompoundButton checkBox = (CompoundButton) getBodyView();
        checkBox.setTextColor(textColor);
        checkBox.setTextSize(fontSize);

        if (!isEditable()) {
            checkBox.setClickable(false);
        }
    }

    /**
     * Only the string "1" or Boolean true reads as yes. null or "" gives "", and anything else
     * gives no.
     */
    @Override
    public String toText(Object value) {

        if ((value == null) || ((value instanceof String) && (((String) value).length() == 0))) {
            return "";
        }

        if ("1".equals(value) || Boolean.TRUE.equals(value)) {
            return ResourceManager.resolveKey("mbpm-yes");
        }

        return ResourceManager.resolveKey("mbpm-no");
    }

    @Override
    public void create() {
        super.create();

        // The field is interactive only when it has a display name.
        boolean interactive = (getDisplayName() != null);

        setInteractive(interactive);
    }

    @Override
    public void onDataChange(String source, Dictionary2 data) {
        super.onDataChange(source, data);

        if (notifyIfMatch("check", data, source)) {
            // A Boolean "value" in the event is applied as is, and anything else checks the box.
            setValue(data.get("value") instanceof Boolean ? (Boolean) data.get("value") : true);
        }

        if (notifyIfMatch("uncheck", data, source)) {
            // A Boolean "value" is inverted, so {value: true} unchecks. Anything else unchecks.
            setValue(data.get("value") instanceof Boolean ? !(Boolean) data.get("value") : false);
        }

        if (notifyIfMatch("toggle", data, source)) {
            setValue(!ValueUtils.toBoolean(getValue()));
        }
    }

    @Override
    public void onRefresh(Dictionary2 refreshEvent) {
        super.onRefresh(refreshEvent);
        CompoundButton checkBox = (CompoundButton) getBodyView();

        // Reads the view's checked state back as "1" or "0", which setValue then maps again.
        if (isEditable() && checkBox != null) {
            setValue(checkBox.isChecked() ? "1" : "0");
        }
    }

    @Override
    public void setValue(Object value) {
        CompoundButton checkBox = (CompoundButton) getBodyView();

        // Matching against trueValue or falseValue is attempted only when at least one of them is
        // configured.
        if (!StringUtils.isNullOrEmpty("" + resolveField("trueValue", "")) || !StringUtils.isNullOrEmpty("" + resolveField("falseValue", ""))) {
            if (StringUtils.areEqual(value, resolveField("trueValue", null))) {
                value = true;
            } else if (StringUtils.areEqual(value, resolveField("falseValue", null))) {
                value = false;
            }
        }

        Object v = ValueUtils.toBoolean(value, false);
        // The boolean is turned back into the configured value. With trueValue "Y", setValue("Y")
        // gives true and stores "Y". With neither configured, the Boolean itself is stored.
        value = (Boolean) v ? resolveField("trueValue", v) : resolveField("falseValue", v);
        super.setValue(value);

        if (checkBox != null) {
            boolean checked = ValueUtils.toBoolean(v, false);

            checkBox.setChecked(checked);

            // Only compact mode has both drawables, so the switch keeps its own look.
            if (this.checkedDrawable != null && this.uncheckedDrawable != null) {
                checkBox.setButtonDrawable(checked ? this.checkedDrawable : this.uncheckedDrawable);
            }
        }
    }
}
