/*
 * Image field that shows an editable ImageControl with a Clear button when editable, and a
 * read-only ExpandableImageView otherwise. create builds the button, and onInit later places it in
 * the FrameLayout container; onInit also applies the optional background image and fixed sizing.
 * Values arrive as byte arrays through setValue, and onRefresh and isValid read the image back
 * from the editable control.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.ExpandableImageView;
import com.pelrizo.more.channel.javaandroid.fields.controls.ImageControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.presentation.ImageCache;

@SuppressLint({"RtlHardcoded"})
public class ImageField2 extends FieldControl  {
    private Button clearButton;

    public ImageField2() {
    	
    }

    @Override
    public String getLabel() {
        return resolveKey("0000001022");
    }

    @Override
    protected Object createContainer() {
        return new FrameLayout(getContext());
    }

    @Override
    protected Object createBody() {
        return isEditable() ? new ImageControl(getContext()) : new ExpandableImageView(getContext());
    }

    @Override
    public void onInit() {
    	// A backgroundImage property is looked up in ImageCache; without one, bytes for the
    	// uiResourceCode property are fetched from the page and applied only when non-empty.
    	if(getProperty("backgroundImage") != null) {
    		if(isEditable())
    			((ImageControl)context).setBackgroundImage(ImageCache.get(getProperty("backgroundImage")));
    		else ((ExpandableImageView)context).setBackgroundImage(ImageCache.get(getProperty("backgroundImage")));
    	} else {
	    	byte[] bkgImage = getPage().getBytes(getProperty("uiResourceCode"), null);
	    	if(bkgImage != null && bkgImage.length > 0) {
	    		if(isEditable())
	    			((ImageControl)context).setBackgroundImage(bkgImage);
	    		else ((ExpandableImageView)context).setBackgroundImage(bkgImage);
	    	}
    	}
    	
        super.onInit();
        View view = (View)context;
        // The cast expects the body's layout params to be MarginLayoutParams by now; the height
        // becomes 300 dp, with 20 dp above and 10 dp below.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        params.height = UiHelper.dpToPxInt(300, context2);
        params.bottomMargin = UiHelper.dpToPxInt(10, context2);
        params.topMargin = UiHelper.dpToPxInt(20, context2);
        view.setLayoutParams(params);
        
        // clearButton exists only for editable fields (see create), so this test must match the
        // one there; the button sits at the bottom-right over the image, 10 dp above the bottom.
        if(this.isEditable()) {
	        clearButton.setText(translateMessage("Clear"));    
	        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
	        layoutParams.bottomMargin = UiHelper.dpToPxInt(10, context2);
	        ((ViewGroup)this.container).addView(clearButton, layoutParams);
	        clearButton.setOnClickListener(new ClearClickListener(this));        
        }
    }
    
    // The cast holds only when the body is an ImageControl, that is for editable fields, which is
    // where the Clear button calls this.
    final void clearImage() {
    	((ImageControl) context).clear();
    }
   
    @Override
    public boolean isValid() {
    	this.update();
        // A field that is not required or not editable is always valid; a required editable one
        // needs the ImageControl to hold an image.
        return !isRequired() || !(context instanceof ImageControl) ? true : ((ImageControl)context).hasImage();
    }    
    
    @Override
    public void create() {
    	super.create();
    	if(this.isEditable())
    		clearButton = new Button(getContext());
    }
    
    @Override
    public void onRefresh(Dictionary2 data) {
    	super.onRefresh(data);
    	
    	// Only an editable body holds an image the user can change; its bytes become the field
    	// value through setValue, which also pushes them back into the control.
    	ImageControl control = context instanceof ImageControl ? (ImageControl) context : null;
    	if(control != null)
    		this.setValue(control.getImage());
    }   
    
    @Override
    public void setValue(Object value) {
    	super.setValue(value);
    	
    	// The casts rely on the body type chosen in createBody; a null value is stored in the
    	// field but leaves the shown image unchanged.
    	if(isEditable()) {
	        ImageControl control = (ImageControl) context;
	        if (control != null && value != null)
	            control.setImage((byte[])value);    		
    	} else {
    		ExpandableImageView control = (ExpandableImageView) context;
	        if (control != null && value != null)
	            control.setImage((byte[])value);    
    	}
    }      
    
}
