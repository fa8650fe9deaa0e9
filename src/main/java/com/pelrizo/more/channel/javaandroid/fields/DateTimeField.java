/*
 * Form field that edits a date, a time or both through a DateTimePicker body. create reads the
 * display format, createBody builds and configures the picker, and onInit styles it. setValue
 * posts a SetValueTask that pushes the field's string value into the picker. Changes in the picker
 * make the field refresh, and onRefresh copies the picker's value back. Error messages reach the
 * picker on the main thread, directly or through a posted ShowErrorTask.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.DateTimePicker;
import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerGrid_legacy;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

@SuppressLint("RtlHardcoded")
public class DateTimeField extends FieldControl
{
    /**
     * Output pattern for toText; read in create and set to a default by toText if still empty.
     */
    protected String format;

    /**
     * Picker mode handed over in createBody; subclasses change it before the body is built.
     */
    protected int inputMode = com.pelrizo.more.channel.javaandroid.fields.controls.DateTimeField.MODE_DATE_TIME;

    @Override
    public String getLabel()
    {
        return resolveKey("0000000082");
    }

    /**
     * minDate and maxDate are applied only when not empty, and the minute step comes from
     * stepValue, defaulting to 1.0. Inside a legacy grid the picker is laid out vertically.
     */
    @Override
    protected Object createBody()
    {
        DateTimePicker control = new PickerControl(this, getContext(), this);
        control.setEnabled(isEditable());

        if (getParentField() instanceof ContainerGrid_legacy)
            control.setVertical(true);

        control.setInputMode(inputMode);

        if (!StringUtils.isNullOrEmpty(getProperty("minDate")))
            control.minDate = ValueUtils.toDateTime(getProperty("minDate")).getJavaDate();

        if (!StringUtils.isNullOrEmpty(getProperty("maxDate")))
            control.maxDate = ValueUtils.toDateTime(getProperty("maxDate")).getJavaDate();

        control.minuteInterval = ValueUtils.toDouble(getProperty("stepValue"), 1.0);

        control.create();

        return control;
    }

    /**
     * The picker gets full width and builds its layout before hint, font, color, alignment and
     * size are applied to it.
     */
    @Override
    public void onInit()
    {
        super.onInit();

        DateTimePicker view = (DateTimePicker) context;
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        view.buildLayout();

        // label style 6 shows the label as a hint
        if (getLabelStyle() == 6) {
            view.setHint((String) getDisplayName());
            // The hint color falls back from placeholderColor to placeholderTextColor to the text
            // color at alpha 130 of 255.
            view.setHintTextColor(getColorAttribute("placeholderColor", getColorAttribute("placeholderTextColor", Color.argb(130, Color.red(textColor), Color.green(textColor), Color.blue(textColor)))));
        }

        if ("bold".equals(getStyleOr("fontWeight", "")))
            view.setFontWeight(Typeface.BOLD);

        view.setTextColor(textColor);
        view.setGravityChildren(getAlignmentAttribute("textAlign", getAlignmentAttribute("textAlignment", Gravity.LEFT)));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
    }

    @Override
    public void onRefreshState()
    {
        // The picker is changed directly only on the main thread; from any other thread the update
        // is posted as a ShowErrorTask.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread()))
            ((DateTimePicker) context).setErrorMessage(errorMessage);
        else
            postLater(new ShowErrorTask(this));
    }

    @Override
    public void onAdded()
    {
        super.onAdded();

        // Without an action and without broadcastAction, the body stops taking clicks.
        if (StringUtils.isNullOrEmpty(getAction()) && !ValueUtils.toBoolean(resolveField("broadcastAction", false)))
            ((View) getBodyView()).setClickable(false);
    }

    public String getFormat()
    {
        return format;
    }

    /**
     * An empty format is replaced with yyyy-MM-dd HH:mm and kept, so getFormat returns it
     * afterwards. DateTime values are formatted, strings are parsed first, and anything else goes
     * to the base class.
     */
    @Override
    public String toText(Object value)
    {
        String result;

        if (value == null || "".equals(value))
            result = "";
        else {
            if (StringUtils.isNullOrEmpty(format))
                format = "yyyy-MM-dd HH:mm";

            if (value instanceof DateTime)
                result = ((DateTime) value).toString(format);
            else if (value instanceof String)
                result = DateTime.parse((String) value).toString(format);
            else
                result = super.toText(value);
        }

        return result;
    }

    /**
     * Level 1 marks a required field with no text and 0 anything else. It is set on the picker and
     * on the container background, which is invalidated to redraw. Once a required field has text,
     * any error is cleared and shown at once.
     */
    @Override
    protected void updateLevel(Object value)
    {
        String text = value != null ? value.toString() : null;
        int level = isRequired() && StringUtils.isNullOrEmpty(text) ? 1 : 0;
        ((DateTimePicker) context).setLevel(level);

        View container = (View) this.container;
        if (container.getBackground() != null) {
            container.getBackground().setLevel(level);
            container.invalidateDrawable(container.getBackground());
        }

        if (isRequired() && !StringUtils.isNullOrEmpty(text) && !StringUtils.isNullOrEmpty(errorMessage)) {
            setErrorMessage(null);
            onRefreshState();
        }
    }

    @Override
    public void create()
    {
        super.create();
        format = (String) resolveField("format", null);
    }

    /**
     * After the base refresh, the picker's current value is taken into the field, and setValue
     * posts it back to the picker.
     */
    @Override
    public void onRefresh(Dictionary2 context)
    {
        super.onRefresh(context);


        DateTimePicker control = (DateTimePicker) this.context;

        if (control != null)
            setValue(control.getValue());
    }

    /**
     * Read-only or disabled fields that are not virtual are filled again on each invalidate.
     */
    @Override
    public void invalidate()
    {
        super.invalidate();

        if (!isEditable() || !getEnabled())
            if (!isVirtual())
                fill();
    }

    /**
     * The picker is updated later through a posted SetValueTask, and only once the body exists.
     */
    @Override
    public void setValue(Object value)
    {
        super.setValue(value);

        DateTimePicker control = (DateTimePicker) this.context;

        if (control != null)
            postLater(new SetValueTask(this, control));
    }
}
