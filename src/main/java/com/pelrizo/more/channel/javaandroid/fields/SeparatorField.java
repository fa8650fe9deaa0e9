/*
 * Read-only field drawn as a horizontal divider. The container is a centred horizontal
 * LinearLayout padded from style values, and the body is a thin line that stretches over the free
 * width. Unless the label style is 5 or 6, onInit adds the field name as a text label and then
 * another line after it. A data change on the color attribute recolours the body line.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.SpacingValues;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

public class SeparatorField extends FieldControl  {
   
    public SeparatorField() {
    	
    }
    
    @Override
    public String getLabel() {
        return resolveKey("separator");
    }

    @Override
	protected Object createContainer() {
        LinearLayout l = new LinearLayout(getContext());
        l.setGravity(Gravity.CENTER);
        l.setOrientation(LinearLayout.HORIZONTAL);
        // Padding comes from style values in dp, defaulting to 0 on the left and right and 5 on
        // the top and bottom.
        l.setPadding(UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("paddingLeft", 0)), getContext()), UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("paddingTop", 5)), getContext()), 
        		UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("paddingRight", 0)), getContext()), UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("paddingBottom", 5)), getContext()));
        l.setBackgroundColor(backgroundColor);
        return l;
    }

    @Override
    protected Object createBody() {
        View child0 = new View(getContext());
        child0.setBackgroundColor(getColorAttribute("color", ColorUtils.parseColor("#33000000")));
        // Width 0 with weight 1 lets the line take all space left in the row; its height is 1 dp.
        child0.setLayoutParams(new LinearLayout.LayoutParams(0, UiHelper.dpToPxInt(1, getContext()), 1));
        return child0;
    }
    
    @Override
    public void onInit() {
        super.onInit();
        if (getLabelStyle() != 6 && getLabelStyle() != 5) {
            TextView child1 = new TextView(getContext());
            child1.setText(getName());
            child1.setTextSize(fontSize);
            child1.setTextColor(getColorAttribute("labelColor", ColorUtils.parseColor("#4D4D4D")));
            child1.setGravity(Gravity.CENTER_VERTICAL);
            int sp = SpacingValues.getMediumSpacing();
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(sp, 0, sp, 0);
            getContainer().addView(child1, layoutParams1);
            // createBody returns a new View on each call, so this appends another line after the
            // label.
            getContainer().addView((View)createBody());
        }
    }

    @Override
    public boolean isEditable() {
    	return false;
    }
    
    @Override
    public void onDataChange(String attribute, Dictionary2 data) {
        super.onDataChange(attribute, data);
        
    	// Only a string value is parsed as a colour, and only the view returned by getBodyView is
    	// recoloured.
    	if(notifyIfMatch("color", data, attribute) && data.get("value") instanceof String) 
    		((View)getBodyView()).setBackgroundColor(ColorUtils.parseColor((String)data.get("value")));
    }
    
    @Override
    public Object getDisplayName() {
    	return null;
    }
}
