/*
 * Floats a button and a text balloon over the activity and swaps between that button and a modal
 * dialog. setContentView must run after createLayouts, because it adds the views that
 * createLayouts built. Balloon text appears beside the button on a side chosen from corner and
 * starts a FadeOutTimer. openActionDialog hides both views and shows anchorView in the modal, and
 * goBack restores the button.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

/**
 * A round floating button added to the activity's decor view, with a text balloon beside it. The
 * button opens the modal under the last name passed to storeFile.
 */
public class UILayoutFloatingAction extends ModalFullScreenFragment {


    /**
     * Each call builds a new FloatingTouchListener bound to this layout; createLayouts attaches it
     * to the button.
     */
    private View.OnTouchListener createTouchListener()
    {
        return new FloatingTouchListener(this);
    }

    /**
     * Button width and height in pixels, set from 60 dp in createLayouts and also used to offset
     * the balloon.
     */
    protected int buttonSize;

    protected int padding;

    private String pendingName;

    /**
     * Swaps the button for the modal. The pending hide timer is cancelled, and inDialog makes
     * later showBalloon calls hide the balloon instead. The modal gets anchorView as content and
     * the last stored name as title.
     */
    final void openActionDialog()
    {
        if (hideTimer != null)
            hideTimer.cancel();

        inDialog = true;
        buttonHidden = false;

        floatingButton.setVisibility(View.GONE);
        hideBalloon();
        showDialog();

        modalFragment.setContent(anchorView);
        modalFragment.setTitle(pendingName);
    }

    private void restoreButton()
    {
        inDialog = false;


        floatingButton.setVisibility(View.VISIBLE);
        floatingButton.invalidate();

        modalFragment.closeModal();
    }

    boolean balloonQueued = false;
    boolean balloonBlocked = false;

    private boolean inDialog = false;

    protected Button floatingButton;
    protected TextView balloonView;

    CountDownTimer hideTimer;

    final void hideBalloon()
    {
        balloonQueued = false;
        balloonView.setVisibility(View.GONE);
    }

    /**
     * Shows the balloon beside the button unless a dialog is open, in which case the balloon is
     * hidden instead.
     */
    final void showBalloon()
    {
        if (inDialog)
            hideBalloon();
        else
        {
            invalidateButton();

            if (balloonView.getWidth() == 0) // force width as if it wasn't instantiated
                balloonView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            int[] location = new int[2];
            floatingButton.getLocationOnScreen(location);

            int x = location[0];
            int y = location[1];

            if (corner == FloatingCorner.TopRight || corner == FloatingCorner.BottomRight)
            {
                // Right corners place the balloon left of the button. For example, screen 1080 px,
                // button 180, balloon 400 and padding 30 give x = 1080 - 180 - 400 - 60 = 440.
                x = DeviceUtils.getScreenSizePx(getContext()).x - buttonSize - balloonView.getMeasuredWidth() - padding * 2;
                balloonView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.notification_balloon));
            }
            else if (corner == FloatingCorner.BottomLeft || corner == FloatingCorner.TopLeft)
            {
                // Left corners place the balloon right of the button, with its background rotated.
                // For example, button x 30, size 180 and padding 30 give x = 240.
                x = x + buttonSize + padding;
                balloonView.setBackgroundDrawable(rotatedBalloonBackground(-180));
            }

            balloonView.setPadding(padding * 2, padding, padding * 2, padding);
            balloonView.setX(x);
            balloonView.setY(y + padding/2);
            balloonView.setVisibility(View.VISIBLE);

            startHideTimer();
        }
    }

    /**
     * Passes 5000 and 5000 to FadeOutTimer and keeps it in hideTimer.
     */
    private void startHideTimer()
    {
        hideTimer = new FadeOutTimer(this, 5000, 5000);
        hideTimer.start();
    }

    /**
     * Draws the balloon resource into a same-size ARGB_8888 bitmap, rotated about its centre. An
     * angle of -180 turns it upside down and mirrors it left to right.
     */
    private Drawable rotatedBalloonBackground(float angle)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.notification_balloon);
        Bitmap svg2bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(svg2bitmap);

        canvas.rotate(angle, bitmap.getWidth()/2, bitmap.getHeight()/2);
        canvas.drawBitmap(bitmap, 0, 0, null);

        return new BitmapDrawable(getContext().getResources(), svg2bitmap);
    }

    @Override
    public String getLabel() {
        return "floatingAction";
    }

    @Override
    protected void createLayouts()
    {
        super.createLayouts();

        buttonSize = UiHelper.dpToPxInt(60, getContext());
        padding = UiHelper.dpToPxInt(10, getContext());

        balloonView = new TextView(getContext());
        balloonView.setVisibility(View.GONE);
        balloonView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.notification_balloon));
        balloonView.setPadding(padding, padding, padding, padding);

        // The balloon may take at most 80% of the screen width minus the button. For example, 1080
        // px with a 180 px button gives 864 - 180 = 684.
        int balloonMaxWidth = (int) (DeviceUtils.getScreenSizePx(getContext()).x * 0.8 - buttonSize);
        balloonView.setMaxWidth(balloonMaxWidth);

        Paint backgroundPaint = new Paint();
        floatingButton = new FloatingActionButtonView(this, getContext(), backgroundPaint);
        floatingButton.setOnTouchListener(createTouchListener());

        Drawable buttonDrawable = UiHelper.createShadowedOval(ContextCompat.getColor(getContext(), ColorIds.splash_screen_background_start), true, getContext());

        floatingButton.setBackgroundDrawable(buttonDrawable);
    }

    /**
     * Sets buttonHidden and forces a redraw. showBalloon calls this before placing the balloon,
     * and openActionDialog clears the flag.
     */
    public void invalidateButton()
    {
        buttonHidden = true;
        floatingButton.invalidate();
    }

    /**
     * The floating views sit on the decor view, so their removal is posted to the activity's UI
     * thread after the parent cleanup.
     */
    @Override
    public void destroy() {
        super.destroy();

        RemoveFloatingViewsTask webRunnable = new RemoveFloatingViewsTask(this);
        getActivity().runOnUiThread(webRunnable);
    }

    FloatingCorner corner;
    boolean buttonHidden = false;
    View anchorView;

    /**
     * The given view is not attached here. It is kept as anchorView for the modal, while the
     * button and balloon go onto the window's decor view. corner starts as BottomRight.
     */
    @Override
    protected void setContentView(View view)
    {
        anchorView = view;
        corner = FloatingCorner.BottomRight;

        ViewGroup v = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();

        v.addView(floatingButton, buttonSize, buttonSize);
        // place on bottom right corner, initially
        Point size = DeviceUtils.getScreenSizePx(getContext());
        floatingButton.setX(size.x - buttonSize - padding);
        floatingButton.setY(size.y - buttonSize + padding);

        v.addView(balloonView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void storeFile(String parameters, byte[] content)
    {
        super.storeFile(parameters, content);

        // The parameters string is kept as the name later passed to modalFragment.setTitle.
        pendingName = parameters;
    }

    @Override
    protected void goBack()
    {
        restoreButton();
    }

    /**
     * The text is always updated. The balloon is shown now, or only flagged as queued while
     * balloonBlocked is set.
     */
    public void setBalloonText(String balloonText)
    {
        balloonView.setText(balloonText);

        if (!balloonBlocked)
            showBalloon();
        else
            balloonQueued = true;
    }

    @Override
    public void show()
    {
        super.show();

        // With a flow, the uiResourceCode setting names a byte resource. When those bytes exist,
        // their decoded bitmap replaces the oval background.
        if (getKernelChannel().flow != null)
        {
            String resourceCode = getKernelChannel().flow.getSetting("uiResourceCode");
            byte[] resource = getKernelChannel().flow.getBytes(resourceCode, null);

            if (resource != null)
            {
                Bitmap bitmap = BitmapFactory.decodeByteArray(resource, 0, resource.length);
                BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);

                floatingButton.setBackgroundDrawable(drawable);
            }
        }
    }

    public enum FloatingCorner
    {
        BottomRight,
        BottomLeft,
        TopRight,
        TopLeft,
    }
}
