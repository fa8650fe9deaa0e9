package com.pelrizo.more.channel.javaandroid.presentation;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

/**
 * Alert presenter that shows a notification as a draggable round button floating over the
 * activity, not as a dialog. createLayouts builds the 50dp oval button and its touch listener,
 * setContentView places it on the window's decor view, and destroy removes it. showDialog is
 * overridden to do nothing, so the dialog only opens through openDialog when the drag listener
 * sees a tap.
 */
public class NotificationFragment extends AlertPresenter {
    protected Button floatingButton;
    protected int margin;
    protected int size;

    /**
     * Bypasses this class's empty showDialog to reach the parent's real one.
     */
    final void openDialog() {
        super.showDialog();
    }

    @Override
    public String getLabel() {
        return "notification";
    };

    @Override
    protected void createLayouts() {
        super.createLayouts();

        size = UiHelper.dpToPxInt(50, getContext());
        margin = UiHelper.dpToPxInt(10, getContext());

        floatingButton = new NotificationButton(this, getContext());
        floatingButton.setBackgroundDrawable(UiHelper.createShadowedOval(ContextCompat.getColor(getContext(), ColorIds.splash_screen_background_start), true, getContext()));
        floatingButton.setOnTouchListener(new DragTouchListener(this));
    }

    @Override
    public void destroy() {
        super.destroy();

        // After destroy the button is null, so the fragment needs createLayouts again before
        // setContentView.
        if(floatingButton.getParent() != null) {
            ViewGroup vg = (ViewGroup)floatingButton.getParent();
            vg.removeView(floatingButton);
        }

        this.floatingButton = null;
    }

    @Override
    protected void setContentView(View view) {
        ViewGroup vg = (ViewGroup)(((Activity)getContext()).getWindow().getDecorView());
        vg.addView(floatingButton, size, size);
        // Placement example at density 3: size 150px and margin 30px on a 1080x1920 decor view
        // give x = 900 and y = 1920 - 300 = 1620.
        floatingButton.setX(vg.getWidth() - size - margin);
        floatingButton.setY(vg.getHeight() - (size * 2));
    }

    @Override
    protected void showDialog() {
    }
}
