/*
 * An edit text that acts as a button: it accepts no typed input, stays on one line and passes
 * clicks to a Consumer set by bind. When the field.ref.expandIndicator setting is on, an expand
 * icon tinted with the link colour sits at its right. Optional fields get a context menu that
 * clears the value. An error set with setError lets the next click pull focus once.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.Settings;

public class ClickableField extends LimitedEditText {
	
	protected Consumer listener;
	
	public ClickableField(Context context, int linkColor) {
		
        super(context);
		
        setClickable(true);
        // A null key listener blocks keyboard editing, while the text can still be set from code.
        setKeyListener(null);
        setSingleLine();
        
        // The 5 dp drawable padding is applied whenever the setting is on, even if the drawable
        // came back null.
        if(Settings.getBoolean("field.ref.expandIndicator")) {
            Drawable icon = getContext().getResources().getDrawable(DrawableIds.menuicon_expand);
            if(icon != null) {
                icon.setColorFilter(linkColor, PorterDuff.Mode.SRC_ATOP);
                setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            }
            setCompoundDrawablePadding(UiHelper.dpToPxInt(5, getContext()));
        }
		
    }
    
    /**
     * FieldClickListener sets this after moving focus to a field with an error. setError resets
     * it, so each new error gets exactly one focus request.
     */
    boolean focusRequested;
	
    public void bind(Consumer listener, FieldControl param) {
		
        this.listener = listener;
		
        setOnClickListener(new FieldClickListener(this));
        setClickable(true);
        // The field is not focusable, so focus is gained only through the explicit request
        // FieldClickListener makes when an error is showing.
        setFocusable(false);
        
        // Required fields, and a null param, get no clear menu, so their value cannot be deleted
        // this way.
        if(param != null && !param.isRequired())
            setOnCreateContextMenuListener(new FieldContextMenuListener2(this, param));
		
    }
    
    public void disable() {
        setEnabled(false);
    }
    
    public void enable() {
        setEnabled(true);
    }	
	
    @Override
    public void setError(CharSequence error) {
        focusRequested = false;
        super.setError(error);
    }
    
	
	
}
