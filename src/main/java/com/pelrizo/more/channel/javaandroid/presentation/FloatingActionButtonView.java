/*
 * Button used as the floating action button of UILayoutFloatingAction, and it reads its placement
 * and state from that owner. After a configuration change it moves the owner's button to the
 * bottom-right using the new screen size and hides the balloon. While owner.buttonHidden is set,
 * it draws a badge over the normal button: an orange filled circle, a white 1dp outline and a
 * white "!". The badge sits in a corner chosen by owner.corner. The Paint is shared and
 * reconfigured in every draw.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.Button;

import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

class FloatingActionButtonView extends Button {
    final UILayoutFloatingAction owner;
    final Paint paint;

    FloatingActionButtonView(UILayoutFloatingAction owner, Context context, Paint paint) {
        super(context);
        this.owner = owner;
        this.paint = paint;
    }
    

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen width and height swap on rotation, so each axis is recomputed as the screen size
        // minus buttonSize.
        owner.floatingButton.setX(DeviceUtils.getScreenSizePx(getContext()).x - owner.buttonSize);
        owner.floatingButton.setY(DeviceUtils.getScreenSizePx(getContext()).y - owner.buttonSize);
        owner.hideBalloon();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if(owner.buttonHidden) {                        

            // Each draw resets fill, color and alignment, because the previous draw left the paint
            // in white stroke mode.
            paint.setFakeBoldText(true);
            paint.setAntiAlias(true);
            paint.setColor(ColorUtils.parseColor("#d77a2d"));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStyle(Paint.Style.FILL);

            int w = UiHelper.dpToPxInt(8, getContext());
            // Vertical center of the badge. Example: height 160, padding 16 gives 160/4 - 8 = 32.
            int h = getHeight()/4-owner.padding/2;
            
            int x = 0;
            int y = h;
            
            // the badge sits on the side facing the screen center
            if(owner.corner == UILayoutFloatingAction.FloatingCorner.TopRight || owner.corner == UILayoutFloatingAction.FloatingCorner.BottomRight) {
                // Example at density 2: width 160, padding 16 gives 40 - 16 + 8 = 32. Any other
                // corner value leaves x at 0.
                x = getWidth()/4-owner.padding+UiHelper.dpToPxInt(4, getContext());
            }
            else if(owner.corner == UILayoutFloatingAction.FloatingCorner.BottomLeft || owner.corner == UILayoutFloatingAction.FloatingCorner.TopLeft) {
                x = getWidth()-owner.padding;
            }
            
            canvas.drawCircle(x, y, w, paint); 

            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(UiHelper.dpToPxInt(1, getContext()));

            // Same circle again, stroked, so the outline traces the filled disc exactly.
            canvas.drawCircle(x, y, w, paint);

            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            paint.setFakeBoldText(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(Typeface.create("verdana-bold", Typeface.NORMAL));
            paint.setTextSize(UiHelper.dpToPxInt(12, getContext()));

            // With center alignment x is the text center, and the baseline is set 4dp below the
            // circle center so the glyph sits roughly in the middle.
            canvas.drawText("!", x, UiHelper.dpToPxInt(4, getContext())+y, paint);

        }
    }
}
