/*
 * Text form field that builds either an editable TextFieldEditor or a read-only AutoFitTextView,
 * configured from field properties such as keyboardType, size, wrap, limitLength, alignment and
 * styles. Edits flow from TextFieldEditor.onTextChanged into refreshValue. When listeners exist,
 * refreshValue stamps lastChange and starts one background DelayedTask thread, which posts
 * RefreshTask once typing pauses for more than 500 ms; otherwise the view refreshes at once.
 * Values set from code reach the view through setValue, which posts a SetTextTask unless an update
 * is in progress. The filled flag, set by fill, decides whether editor changes count as edits.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.annotation.SuppressLint;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.database.LocalizedPresentation;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fields.controls.AutoFitTextView;
import com.pelrizo.more.channel.javaandroid.fields.controls.LimitedEditText;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

@SuppressLint({ "ClickableViewAccessibility", "RtlHardcoded" })
public class TextField2 extends FieldControl {
    // Stays false until fill runs. TextFieldEditor ignores text changes before then, so populating
    // the view does not trigger refreshValue.
    protected boolean filled= false;

    // Calls the superclass refresh directly, which skips this class's debounced refreshValue
    // override.
    final void refreshView() {
        super.refreshValue();
        getContainer().requestLayout();
    }

    @Override
    public String getLabel() {
        return this.resolveKey("0000000068");
    }

    @Override
    protected Object createBody() {
        TextView editText = null;
        // Editable fields get a TextFieldEditor and all others an AutoFitTextView; both paths end
        // in the shared alignment code below.
        if(this.isEditable()) {
            editText= (TextView) new TextFieldEditor(this, this.getContext());
            editText.setFocusable(true);

            // Tapping anywhere on the container shows the keyboard through onLayout.
            this.getContainer().setOnClickListener(new OpenEditorClickListener(this));
            editText.setOnEditorActionListener(new EditorActionListener(this));
            int textInputType;
            ((LimitedEditText) editText).setMaxLength(this.getSize());
            String keyboard = this.getStringPropertyOr("keyboardType", "text");

            // Any keyboardType not listed here falls back to plain text.
            switch(keyboard) {
                case "phone":
                    textInputType= InputType.TYPE_CLASS_PHONE;
                    break;
                case "email":
                    textInputType= InputType.TYPE_CLASS_TEXT  | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    break;
                case "url":
                    textInputType= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                    break;
                case "int":
                    textInputType= InputType.TYPE_CLASS_NUMBER;
                    break;
                case "float":
                    textInputType= InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                    break;
                default:
                    textInputType= InputType.TYPE_CLASS_TEXT;
                    break;
            }

            // A size of 75 or more switches to a multi-line layout with at least minLines rows
            // (default 3) and no vertical padding. Smaller sizes stay on a single line.
            if (this.getSize() >= 75) {
                editText.setGravity(Gravity.TOP);
                editText.setSingleLine(false);
                int minLines= ValueUtils.toInt(this.getRawProperty("minLines"), 3);
                editText.setMinLines(minLines);
                editText.setPadding(editText.getPaddingLeft(), 0, editText.getPaddingRight(), 0);
                textInputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            } else {
                editText.setSingleLine();
            }

            // autocorrection defaults to true, so only a value that reads as false turns
            // suggestions off.
            if(!ValueUtils.toBoolean(this.getPropertyOr("autocorrection", true)))
                textInputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

            // Sentence capitalization is on by default except for the float keyboard. When the
            // property does not read as true and its raw value is "all", every character is
            // capitalized instead.
            if(ValueUtils.toBoolean(this.getPropertyOr("autocapitalization", !keyboard.equals("float"))))
            	textInputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            else if("all".equals(this.getRawProperty("autocapitalization")))
        		textInputType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;

            editText.setRawInputType(textInputType);
            
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setClickable(true);
        } else {
            final AutoFitTextView textView= new AutoFitTextView(this.getContext());
            if(this.getSize() >= 75) {
                textView.setSingleLine(false);
                int minLines= ValueUtils.toInt(this.getRawProperty("minLines"), 3);
                textView.setMinLines(minLines);

                textView.setPadding(textView.getPaddingLeft(), 0, textView.getPaddingRight(), 0);
            } else {
                // Below size 75, a read-only text wraps only when the wrap property is true.
                boolean wrap= ValueUtils.toBoolean(this.getRawProperty("wrap"));
                textView.setSingleLine(!wrap);
            }

            // With limitLength, the text is limited to the field size and ends with an ellipsis.
            boolean crop= ValueUtils.toBoolean(this.getRawProperty("limitLength"));
            if(crop) {
                textView.setMaxLength(this.getSize());
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }

            // A read-only field becomes clickable when it has an action or broadcastAction is set.
            // The click listener that calls fireAction is only installed when the field is
            // enabled.
            if(!StringUtils.isNullOrEmpty(this.getAction()) || ValueUtils.toBoolean(this.resolveField("broadcastAction", false))) {
                if(this.getEnabled()) {
                    this.getContainer().setOnClickListener(new TextFieldClickListener(this));
                }
                textView.setClickable(this.getEnabled());
                textView.setEnabled(this.getEnabled());

                // The arrow indicator defaults to on when an action exists, and action.indicator
                // can turn it on or off explicitly.
                if(ValueUtils.toBoolean(this.resolveField("action.indicator", !StringUtils.isNullOrEmpty(this.getAction())))) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.arrow_dark, 0);
                    textView.setCompoundDrawablePadding(UiHelper.dpToPxInt(5F, getContext()));
                }
            }

            // horizontalLine defaults to true; false removes the container's background.
            boolean showHorizontalLine = ValueUtils.toBoolean(this.getStyle("horizontalLine"), true);

             if(!showHorizontalLine) {
                 this.getContainer().setBackgroundResource(0);
             }

            boolean autoLink= ValueUtils.toBoolean(this.resolveField("autoLink", false));
            if(autoLink) textView.setAutoLinkMask(Linkify.ALL);
            editText = textView;
        }

        // textAlign takes priority over textAlignment, with left as the final default. Centered
        // alignment also marks the FieldView container as centered.
        int gravity= this.getAlignmentAttribute("textAlign", this.getAlignmentAttribute("textAlignment", Gravity.LEFT));
        if(gravity == Gravity.CENTER || gravity == Gravity.CENTER_HORIZONTAL) {
            ((FieldView) this.getContainer()).centered = true;
        }

        // Vertical centering is always added, and this call replaces the TOP gravity set earlier
        // for multi-line editors.
        editText.setGravity(gravity|Gravity.CENTER_VERTICAL);
        return editText;
    }

    @Override
    public void onInit() {
        super.onInit();
        // All styling is skipped unless context is a TextView.
        if(this.context instanceof TextView) {
            TextView textView= (TextView) this.context;
            textView.setTextColor(this.textColor);
            textView.setTextSize(this.fontSize);

            String weight = (String) this.getStyleOr("fontWeight", "");
            if ("bold".equals(weight))
                textView.setTypeface(null, Typeface.BOLD);

            String filter = (String) this.getStyleOr("fontFilter", "");
            // The blur mask filter is drawn with software rendering, so the layer type is switched
            // before the filter is set.
            if ("blur".equals(filter)) {
                textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                BlurMaskFilter textFilter = new android.graphics.BlurMaskFilter(4, android.graphics.BlurMaskFilter.Blur.NORMAL);
                textView.getPaint().setMaskFilter(textFilter);
            }
            if(ValueUtils.toBoolean(this.getRawProperty("underline")))
            	textView.setPaintFlags(9);

            // With label style 6 on an editable field, the display name becomes the hint. The hint
            // color defaults to the text color at alpha 130 of 255; placeholderTextColor overrides
            // that default, and placeholderColor overrides both.
            if(this.isEditable() && this.getLabelStyle() == 6) {
                textView.setHint((String) this.getDisplayName());
                int placeHolderColor= Color.argb(130, Color.red(this.textColor),
                        Color.green(this.textColor), Color.blue(this.textColor));
                placeHolderColor= this.getColorAttribute("placeholderColor",
                        this.getColorAttribute("placeholderTextColor", placeHolderColor));
                textView.setHintTextColor(placeHolderColor);
            }
        }
    }

    @Override
    public Object getDisplayName() {
        // hideContent suppresses the display name, and toText also returns an empty string under
        // the same property.
        boolean hideContent = ValueUtils.toBoolean(this.getRawProperty("hideContent"));
        if(hideContent) return null;
        else return super.getDisplayName();
    }

    @Override
    public void onBeforeCreate() {
        super.onBeforeCreate();
        this.defaultFilterRule= "like";
    }

    @Override
    public void onLayout() {
        // Showing the keyboard goes through postLater instead of running inside this call.
        this.postLater(new ShowKeyboardTask(this));
    }

    // Time of the latest edit. It is written on the calling thread and read by DelayedTask on its
    // own thread to measure the pause.
    DateTime lastChange;
    // Only one waiting thread is started at a time; edits made while it waits only move lastChange
    // forward.
    private Thread updateThread;
    @Override
    public void refreshValue() {
        // Debouncing applies only to editable fields with listeners. For example, edits at 0, 300
        // and 600 ms share one thread that checks every 200 ms and posts RefreshTask at about 1200
        // ms, the first check more than 500 ms after the last edit.
        if (this.listeners != null && this.listeners.count() > 0 && this.isEditable()) {
            this.lastChange= DateTime.now();

            if (this.updateThread == null || !updateThread.isAlive()) {
                Runnable refreshTask = new RefreshTask(this);
                this.updateThread = new Thread(new DelayedTask(this, refreshTask), "Field String");
                this.updateThread.start();
            }
        } else {
            this.refreshView();
        }
    }

    @Override
    public String toText(Object obj) {
        // Null input or hidden content yields an empty string.
        String displayedValue= "";
        boolean hideContent = ValueUtils.toBoolean(this.getRawProperty("hideContent"));
        if(!hideContent && obj != null) {
            // A format property takes priority and resolves through LocalizedPresentation with the
            // form values. A value whose text is empty falls through to the superclass text.
            String format= this.getProperty("format");
            if(!StringUtils.isNullOrEmpty(format)) {
            	if(!StringUtils.isNullOrEmpty(obj.toString())) {
            		return LocalizedPresentation.resolve((Object) format, (Object) this.page.getKernel(), (Object) obj.toString(), this.formValues);
            	}
            } else if(this.isEditable() && "int".equals(this.getProperty("keyboardType"))) {
                // For an editable int keyboard every non-digit is removed: "-1.5" gives "15", and
                // input with no digits gives null. When characters were removed, updating is
                // cleared, which lets setValue post text to the view again.
                displayedValue= String.valueOf(obj);
                displayedValue= displayedValue.replaceAll("[^0-9]", "");

                    if (!displayedValue.equals(String.valueOf(obj))) {
                        updating = false;
                    }
                    if (StringUtils.isNullOrEmpty(displayedValue))
                        displayedValue = null;
                    return displayedValue;
                }
            displayedValue= super.toText(obj);
        }

        return displayedValue;
    }

    @Override
    public void fill() {
        super.fill();
        // Marks the field filled after the superclass fill, so TextFieldEditor starts treating
        // changes as edits.
        this.filled= true;
    }

    @Override
    public void onRefresh(Dictionary2 data) {
        super.onRefresh(data);
        // For an editable field, the text now in the view is copied back into the value after the
        // superclass refresh.
        if(this.context != null && this.context instanceof TextView && this.isEditable()) {
            this.setValue(((TextView) this.context).getText().toString());
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Read-only or disabled fields that are not virtual are filled again after each
        // invalidate.
        if((!this.isEditable() || !this.getEnabled()) && !this.isVirtual()) {
            this.fill();
        }
    }

    @Override
    public void setValue(Object obj) {
        super.setValue(obj);
        String str= this.getStringValue();
        // Null or empty values become "" before being compared with the view's text.
        if(StringUtils.isNullOrEmpty(str)) {
            str= "";
        }

        // Skipped while updating is set; the new text reaches the view through a posted
        // SetTextTask, not a direct call.
        if(this.context != null && this.context instanceof TextView && !this.updating) {
            if(!str.equals(((TextView)this.context).getText())) {
                this.postLater(new SetTextTask(this, str));
            }
        }
    }

}
