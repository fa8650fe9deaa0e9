/*
 * Touch listener that lets the notification's floating button be dragged around the screen and
 * opens the notification dialog on a tap. ACTION_DOWN records the raw start point, ACTION_MOVE
 * moves the button's centre under the finger while it stays inside a bounded area, and ACTION_UP
 * opens the dialog unless the gesture counted as a drag. The dragging flag carries state between
 * these events and is reset on every release.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.MotionEvent;
import android.view.View;

import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

class DragTouchListener implements View.OnTouchListener {
    private int offset;
    final NotificationFragment owner;
    private float downX;
    private float downY;
    private boolean dragging;

    DragTouchListener(NotificationFragment owner) {
        this.owner = owner;

        // Tap tolerance in pixels, fixed at construction; for example 4dp at density 2 gives 8px.
        offset = UiHelper.dpToPxInt(4, owner.getContext());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        boolean handled = false;

        switch (action & MotionEvent.ACTION_MASK) {
            // The raw screen coordinates are kept so later moves are measured from the start of
            // the gesture, independent of where the button has since moved.
            case MotionEvent.ACTION_DOWN: {
                downX = event.getRawX();
                downY = event.getRawY();

                handled = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A gesture that never left the tolerance opens the dialog through openDialog,
                // since the fragment's own showDialog does nothing.
                if(!dragging) {
                    owner.openDialog();
                }

                dragging = false;
                handled = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int x = (int) event.getRawX();

                int y = (int) event.getRawY();

                // Allowed area: y from 50dp down to 6dp above the screen bottom, and x at least
                // half the button size from either side, so the centred button stays fully on
                // screen horizontally.
                int max = UiHelper.dpToPxInt(50, owner.getContext());

                int maxY = DeviceUtils.getScreenSizePx(owner.getContext()).y - UiHelper.dpToPxInt(6, owner.getContext());
                int minY = max;
                int minX = owner.size / 2;
                int maxX = DeviceUtils.getScreenSizePx(owner.getContext()).x - minX;

                // Follow the finger only while it stays inside the allowed screen area
                if (y >= minY && y <= maxY && x >= minX && x <= maxX) {
                    // The view's top-left is offset by half its size so the finger ends up at the
                    // button's centre.
                    view.setX(x - (view.getWidth() / 2));
                    view.setY(y - (view.getHeight() / 2));

                    dragging = true;
                }

                // Small movements still count as a tap
                if (!(Math.abs(event.getRawX() - downX) > offset) && !(Math.abs(event.getRawY() - downY) > offset)) {
                    dragging = false;
                }

                handled = true;
                break;
            }
            default:
                break;
        }

        return handled;
    }
}
