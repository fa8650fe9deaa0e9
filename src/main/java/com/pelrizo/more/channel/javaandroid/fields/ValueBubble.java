/*
 * Value callout drawn as a rounded box with a downward pointer, moved along the x axis to sit
 * above the thumb. The constructor builds the background bitmap and the value text;
 * SliderField2.setValue calls updateValue, which repositions via computeOffset and sets the text,
 * and PreDrawListener2 repositions it once after first layout. onSizeChanged records how much the
 * bubble's width changed in sizeDelta, and computeOffset subtracts that from the usable track
 * width. Fill, stroke and text colours are read from the owning field.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class ValueBubble extends LinearLayout
{
	final SliderField2 owner;
	private TextView valueText;
	private int sizeDelta;
	
	public ValueBubble(SliderField2 owner, Context context,int size)
	{
        super(context);
        this.owner = owner;
        int pad = UiHelper.dpToPxInt(8, getContext());
        this.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, size));
        this.setPadding(pad, 0, pad, UiHelper.dpToPxInt(6, getContext()));
        this.setGravity(Gravity.CENTER);
        // The view is not laid out yet, so getWidth() is 0 here and the bitmap uses the 30dp
        // fallback width.
        this.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(),createBubbleBitmap(this.getWidth(), size)));
        valueText = createValueText();
        this.addView(valueText);
    }
	
	/**
	 * Returns 1 when there is no bar; otherwise it scales progress over the track width minus the
	 * thumb width and sizeDelta. Example: track 500, max 100, progress 40 gives 200; with
	 * leftMargin 22, progress 100 gives 500, and 522 exceeds 500, so it is pulled back to 478.
	 */
	final int computeOffset(){
		if (owner.seekBar == null) return 1;
	  	int rightPadding = owner.maxValue * ( owner.seekBar.getWidth() - owner.seekBar.getThumbRect().width() - sizeDelta ) / owner.maxValue ;
	  	// Multiplies before dividing so integer division does not drop the fraction early.
	  	int leftAdjustedOffset = (owner.seekBar.getProgress() * ( owner.seekBar.getWidth() - owner.seekBar.getThumbRect().width() - sizeDelta )) / owner.maxValue ;
	  	// Half the bubble's width less its left padding, used to keep the bubble from running past
	  	// the track's right end.
	  	int leftMargin = getWidth()/2 - getPaddingLeft();
      	if (leftAdjustedOffset + leftMargin > rightPadding )
      		leftAdjustedOffset = rightPadding - leftMargin;
      	return leftAdjustedOffset;  
	}
	
	private TextView createValueText()
	{
		TextView valueText = new TextView(getContext());
	    valueText.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT));
		valueText.setTextColor(owner.bubbleTextColor);
		valueText.setText("0");
		return valueText;
	}

    /**
     * Body is h1 = 15dp tall with 5dp rounded corners; the pointer runs from width/2 ± r at h1
     * down to the centre at the full height, so 20dp gives a 5dp point.
     */
    private Bitmap createBubbleBitmap(int width,int height) {
    	
    	if (width <= 0){
    		width = UiHelper.dpToPxInt(30,getContext());
    	}

		int h1 = UiHelper.dpToPxInt(15,getContext());
		int r = UiHelper.dpToPxInt(5,getContext());
		Path shape = new Path();
		shape.moveTo(r , 0);
		shape.lineTo(width - r , 0);
		shape.quadTo(width, 0, width , r);
		shape.lineTo(width , h1 - r);
		shape.quadTo(width, h1, width - r, h1);
		shape.lineTo((width/2) + r , h1);
		shape.lineTo( (width/2) , height);
		shape.lineTo( (width/2) - r , h1);
		shape.lineTo(r , h1);
		shape.quadTo(0, h1, 0 , h1 - r);
		shape.lineTo(0 , r);
		shape.quadTo(0, 0, r , 0);
	
	    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	
	    Canvas canvas = new Canvas(bitmap);
	
	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setStyle(Paint.Style.FILL);
	    paint.setColor(owner.bubbleFillColor);
	    canvas.drawPath(shape, paint);
	
	    paint.setStyle(Paint.Style.STROKE);
	    // Stroke width is in pixels, not dp, and is drawn over the fill with the stroke colour.
	    paint.setStrokeWidth(5);
	    paint.setColor(owner.bubbleStrokeColor);
	    canvas.drawPath(shape, paint);
	
	    return bitmap;
	}
	
	protected void updateValue(int value){
		this.setX( computeOffset());
		
		valueText.setText(Integer.toString(value));
	} 
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	    // 0 on the first layout, when oldw is 0; later the absolute change, so 60 to 72 gives 12.
	    sizeDelta = oldw == 0 ? 0: Math.abs(w - oldw);
	    
	}
	
}
