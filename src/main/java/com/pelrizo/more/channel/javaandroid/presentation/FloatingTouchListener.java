/*
 * Drives the owner's floating button by touch. Each move centers the button under the finger and
 * hides the balloon. On lift the button snaps to a corner, shows a balloon that was queued, and
 * opens the action dialog unless the gesture counted as a drag. It shares corner, balloonQueued
 * and balloonBlocked with the owner, and balloonBlocked carries the tap-or-drag decision from the
 * move events to the lift.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.MotionEvent;
import android.view.View;

import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

class FloatingTouchListener implements View.OnTouchListener {
    private float downX, downY;
    final UILayoutFloatingAction owner;
    /**
     * Drag threshold of 4dp. Movement within it on both axes still counts as a tap.
     */
    private int offset;
                    
    FloatingTouchListener(UILayoutFloatingAction owner) {
        this.owner = owner;        
        offset = UiHelper.dpToPxInt(4, owner.getContext());        
    }       
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View floatingButton = owner.floatingButton;
        // Raw coordinates are screen-relative; they place the button and also measure drift from
        // the down point, since the view itself moves under the finger.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        
        int screenHeight = DeviceUtils.getScreenSizePx(owner.getContext()).y;
        int screenWidth = DeviceUtils.getScreenSizePx(owner.getContext()).x;
        // 50dp. Top corners place the button at twice this minus padding from the top.
        int away = UiHelper.dpToPxInt(50, owner.getContext());
        
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                
                // snap to the nearest screen corner
                owner.corner = UILayoutFloatingAction.FloatingCorner.BottomRight; 
                
                // Example: on a 1080x1920 screen, lifting at (300, 1500) fails Y < 960 and passes
                // X < 540, so the button goes to BottomLeft.
                if(Y < screenHeight/2) {
                    
                    owner.corner = UILayoutFloatingAction.FloatingCorner.TopRight;  
                    
                    if(X < screenWidth/2) {
                        owner.corner = UILayoutFloatingAction.FloatingCorner.TopLeft; 
                    } 
                }
                else if(X < screenWidth/2) {
                    owner.corner = UILayoutFloatingAction.FloatingCorner.BottomLeft; 
                }
                
                
                // These defaults are the TopLeft position. Example at density 2 with padding 16: x
                // = 16, y = 200 - 16 = 184.
                int x = owner.padding;
                int y = away*2 - owner.padding;
                
                if(owner.corner == UILayoutFloatingAction.FloatingCorner.TopRight) {
                    x = screenWidth - owner.buttonSize - owner.padding;
                }
                else if(owner.corner == UILayoutFloatingAction.FloatingCorner.BottomLeft) {   
                    // Example: 1920 - 112 + 16 = 1824 for a 112px button with padding 16.
                    y = screenHeight - owner.buttonSize + owner.padding;
                }
                else if(owner.corner == UILayoutFloatingAction.FloatingCorner.BottomRight) {  
                    x = screenWidth - owner.buttonSize - owner.padding;
                    y = screenHeight - owner.buttonSize + owner.padding;
                }
                
                floatingButton.animate().translationX(x);
                floatingButton.animate().translationY(y);
                floatingButton.invalidate();
                

                // A balloon requested while the button was being dragged is shown only after the
                // lift.
                if(owner.balloonQueued) {
                    owner.balloonQueued = false;
                    owner.showBalloon();
                }
                
                // The flag is cleared after each lift, so the next gesture starts as a tap until
                // it moves.
                if(!owner.balloonBlocked) {
                    owner.openActionDialog();
                }
                owner.balloonBlocked = false;
                
               
                return true;
            case MotionEvent.ACTION_MOVE:
                
                //hide if balloon shown
                owner.hideBalloon();
                // Raw coordinates minus half the size put the button's center on the finger.
                floatingButton.setX(X - (floatingButton.getWidth() / 2));
                floatingButton.setY(Y - (floatingButton.getHeight() / 2));
                
                // Each move is checked against the down point, not the previous move, so a drag
                // that ends back within 4dp of where it started still opens the dialog.
                owner.balloonBlocked = true;
                //ensure the dialog is not supposed to be open if there's some movement
                if(!(Math.abs(event.getRawX() - downX) > offset) && !(Math.abs(event.getRawY() - downY) > offset))
                    owner.balloonBlocked = false;
                return true;
        }
        // Any other action, such as a cancel, is not handled and leaves corner and flags as they
        // are.
        return false;
    }
}
