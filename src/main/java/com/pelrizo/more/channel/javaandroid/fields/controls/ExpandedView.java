/*
 * Full-screen panel that sits on the activity's decor view, grows out of an origin view's
 * on-screen rectangle when shown and shrinks back into it when hidden. Its column holds a toolbar
 * with a title and a close button, then a top view and a bottom view that callers fill. show, hide
 * and toggle animate the column's scale and position between startBounds and finalBounds. When an
 * animation ends or is cancelled, the show or hide listener sets visibility, clears animator and
 * calls the ExpandedViewListener. attachToDecor and setOriginView must come first, because show
 * and hide do nothing without a parent and an origin view.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

@SuppressLint({"DrawAllocation", "RtlHardcoded"})
public class ExpandedView extends LinearLayout {
    // The running or last started animation set; animateBounds cancels it before starting another,
    // and the show and hide listeners set it back to null.
    Animator animator;
    protected FrameLayout bottomView;
    protected FrameLayout decorView;
    private Rect finalBounds = new Rect();
    protected LinearLayout layout;
    protected ExpandedViewListener listener;
    // View the panel expands from; its visible rectangle becomes startBounds, and show, hide and
    // the posted runnables skip their work while it is null.
    View originView;
    // Two inset values from DeviceUtils, reloaded by the container, which pads itself with them.
    protected int[] insets;
    private Rect startBounds = new Rect();
    protected FrameLayout topView;
    protected TextView titleView;

    public ExpandedView(Context context) {
        super(context);
        // The context must be an Activity; any other context fails this cast.
        this.decorView = (FrameLayout) ((Activity) context).getWindow().getDecorView();
        this.bottomView = new FrameLayout(getContext());
        this.topView = new FrameLayout(getContext());
        this.topView.setBackgroundResource(DrawableIds.ctrlexpandedview_topview_background);
        this.bottomView.setBackgroundResource(DrawableIds.ctrlexpandedview_bottomview_background);
        this.insets = DeviceUtils.getScreenInsets(getContext());
        this.layout = new ExpandedViewContainer(this, getContext());
        // Stacks toolbar, separator, top view, separator and bottom view in that
        // order.
        this.layout.setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        addView(this.layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.layout.requestDisallowInterceptTouchEvent(true);
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(DrawableIds.close_fullscreen_button);
        button.setBackgroundResource(DrawableIds.selectable_view);
        LinearLayout toolbar = new LinearLayout(getContext());
        this.layout.addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout separator1 = new LinearLayout(getContext());
        // Each separator is a 1px line.
        separator1.setBackgroundColor(Color.DKGRAY);
        this.layout.addView(separator1, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        // The close button is a 48dp square at the right; the title has weight 1, so it fills the
        // rest of the toolbar width.
        LayoutParams buttonParams = new LayoutParams(UiHelper.dpToPxInt(48.0f, getContext()), UiHelper.dpToPxInt(48.0f, getContext()));
        buttonParams.gravity = Gravity.RIGHT;
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setBackgroundColor(Color.WHITE);
        this.titleView = new TextView(getContext());
        this.titleView.setGravity(Gravity.CENTER_VERTICAL);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getMediumFontSize());
        this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        this.titleView.setPadding(UiHelper.dpToPxInt(10.0f, getContext()), 0, 0, 0);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
        titleParams.gravity = Gravity.LEFT;
        toolbar.addView(this.titleView, titleParams);
        toolbar.addView(button, buttonParams);
        toolbar.setWeightSum(1.0f);
        button.setOnClickListener(new ExpandedViewToggleListener(this));
        // The top view has height 0 and weight 1, so all of its height comes from the column's
        // leftover space; the bottom view starts at 100dp and also takes weight.
        this.layout.addView(this.topView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        LinearLayout separator2 = new LinearLayout(getContext());
        separator2.setBackgroundColor(Color.DKGRAY);
        this.layout.addView(separator2, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        this.layout.addView(this.bottomView, new LayoutParams(LayoutParams.MATCH_PARENT, UiHelper.dpToPxRounded(getContext(), 100), 1.0f));
        // onLayout shows the bottom view again only once it has children.
        this.bottomView.setVisibility(View.GONE);
        // Starts INVISIBLE, so isVisible() is false and the first toggle() shows the view.
        setVisibility(View.INVISIBLE);
        this.layout.setWeightSum(1.0f);
    }

    @TargetApi(14)
    private void hideAnimated() {
        // Plays the show animation in reverse, from the decor bounds back to the origin's bounds;
        // the hide listener then makes the panel invisible.
        animateBounds(this.layout, getFinalBounds(), getStartBounds(), new ExpandedViewHideListener(this));
    }

    private void showAnimated() {
        // Bounds are recomputed first so the animation starts where the origin view is now, and
        // the panel is made visible before the animation so the growth can be seen.
        updateBounds();
        setVisibility(View.VISIBLE);
        animateBounds(this.layout, getStartBounds(), getFinalBounds(), new ExpandedViewShowListener(this));
    }

    // Returns a new rectangle holding the view's visible part in global coordinates, or the given
    // fallback object itself when no part of the view is visible.
    protected Rect visibleBounds(View view, Rect startBounds) {
        Rect bounds = new Rect();
        if (view.getGlobalVisibleRect(bounds, null)) {
            return bounds;
        }
        return startBounds;
    }

    @TargetApi(14)
    protected void animateBounds(View view, Rect startBounds, Rect finalBounds, AnimatorListenerAdapter listener) {
        // Cancelling lets the previous set's listener null animator; the new set replaces it at
        // the end of this method.
        if (this.animator != null) {
            this.animator.cancel();
        }
        setPivotX(0.0f);
        setPivotY(0.0f);
        float startWidth = (float) startBounds.width();
        float finalWidth = (float) finalBounds.width();
        float startHeight = (float) startBounds.height();
        float finalHeight = (float) finalBounds.height();
        // The larger side gets scale 1 and the smaller side gets the ratio: going from start
        // 200x100 to final 1000x500 gives scales from 0.2 to 1 on both axes, and shrinking swaps
        // the two ends.
        float startScaleX = startWidth <= finalWidth ? startWidth / finalWidth : 1.0f;
        float finalScaleX = startWidth >= finalWidth ? finalWidth / startWidth : 1.0f;
        float startScaleY = startHeight <= finalHeight ? startHeight / finalHeight : 1.0f;
        float finalScaleY = startHeight >= finalHeight ? finalHeight / startHeight : 1.0f;
        Rect startRect = new Rect(startBounds);
        Rect finalRect = new Rect(finalBounds);
        // keep the scaled view centred on the larger of the two bounds
        int startOffsetX = startWidth < finalWidth ? (int) (finalWidth - startWidth) / 2 : 0;
        int finalOffsetX = startWidth > finalWidth ? (int) (startWidth - finalWidth) / 2 : 0;
        int startOffsetY = startHeight < finalHeight ? (int) (finalHeight - startHeight) / 2 : 0;
        int finalOffsetY = startHeight > finalHeight ? (int) (startHeight - finalHeight) / 2 : 0;
        // With those numbers startOffsetX is (1000 − 200)/2 = 400 and startOffsetY is 200, so x
        // and y start 400 and 200 pixels left of and above startBounds, while the final rectangle
        // stays unshifted.
        startRect.offset(-startOffsetX, -startOffsetY);
        finalRect.offset(-finalOffsetX, -finalOffsetY);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", new float[]{startScaleX, finalScaleX}),
                ObjectAnimator.ofFloat(view, "scaleY", new float[]{startScaleY, finalScaleY}),
                ObjectAnimator.ofFloat(view, "x", new float[]{(float) startRect.left, (float) finalRect.left}),
                ObjectAnimator.ofFloat(view, "y", new float[]{(float) startRect.top, (float) finalRect.top}));
        // All four properties animate together over 200ms and slow down toward the end.
        set.setDuration(200L);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(listener);
        set.start();
        this.animator = set;
    }

    // Adds the panel over the whole decor view except a 33dp top margin, then brings it to the
    // front so it draws above the decor's other children; show and hide need this parent.
    public void attachToDecor() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, UiHelper.dpToPxRounded(getContext(), 33), 0, 0);
        this.decorView.addView(this, lp);
        bringToFront();
    }

    public void detachFromDecor() {
        // After removal getParent is null, so show and hide do nothing until the panel is attached
        // again.
        this.decorView.removeView(this);
    }

    protected void updateBounds() {
        // startBounds is moved up by the column's top plus bottom padding, which the container
        // sets from the screen insets; finalBounds is the decor's visible rectangle, and a view
        // with no visible part keeps its previous rectangle.
        setStartBounds(visibleBounds(this.originView, getStartBounds()));
        getStartBounds().offset(0, -(this.layout.getPaddingTop() + this.layout.getPaddingBottom()));
        setFinalBounds(visibleBounds(this.decorView, getFinalBounds()));
    }

    public FrameLayout getBottomView() {
        return this.bottomView;
    }

    public Rect getFinalBounds() {
        return this.finalBounds;
    }

    public LinearLayout getLayout() {
        return this.layout;
    }

    public Rect getStartBounds() {
        return this.startBounds;
    }

    public FrameLayout getTopView() {
        return this.topView;
    }

    public void hide() {
        if (getParent() != null && this.originView != null) {
            hideAnimated();
        }
    }

    public boolean isVisible() {
        // INVISIBLE and GONE both count as hidden, so toggle shows the panel in either state.
        return getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This is checked on every layout, so adding content to the bottom view reveals it and
        // removing all of its children hides it again.
        this.bottomView.setVisibility(this.bottomView.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        // An animator that exists but is not running triggers a bounds refresh, posted so it runs
        // after this layout pass.
        if (this.animator != null && !this.animator.isRunning()) {
            post(new ExpandedViewLayoutRunnable(this));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted rather than run here, so the bounds are read after the new size has been laid
        // out.
        post(new ExpandedViewSizeRunnable(this));
    }

    public void setDecorView(FrameLayout decorView) {
        this.decorView = decorView;
    }

    // Accepts a container and stores nothing.
    public void setFieldsContainer(Object container) {
    }

    public void setFinalBounds(Rect finalBounds) {
        this.finalBounds = finalBounds;
    }

    public void setOnExpandedViewListener(ExpandedViewListener listener) {
        this.listener = listener;
    }

    public void setOriginView(View originView) {
        this.originView = originView;
    }

    public void setStartBounds(Rect startBounds) {
        this.startBounds = startBounds;
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void show() {
        if (getParent() != null && this.originView != null) {
            showAnimated();
        }
    }

    public void toggle() {
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }
}
