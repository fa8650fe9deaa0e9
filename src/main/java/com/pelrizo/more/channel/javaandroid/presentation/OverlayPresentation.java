/*
 * Base for presentations that show their form as a panel over a backdrop, placed either inside a
 * host form's DoubleLayerPanel or directly on the activity's decor view. createLayouts picks the
 * host and builds the backdrop, panel, header and optional close button; setContentView then
 * attaches the backdrop and runs the enter animation, whose end sets readyToDismiss. Close,
 * backdrop and back-key input all go through exit, which runs the exit animation and then popScene
 * to dispose this kernel. The helper classes in this package read and write these protected
 * fields, so createLayouts must run before setContentView, onSuspend or exit.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.javaandroid.presentation.control.MessageDialog;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.presentation.ResourceManager;

public abstract class OverlayPresentation extends AbstractFlowView implements PanelPresentation {
    protected static final int ZERO_VALUE = 0;
    protected FrameLayout backdrop;
    protected View shadow;
    protected LinearLayout header;
    protected TextView closeButton;
    protected LinearLayout panel;
    /**
     * True when the backdrop goes into a parent kernel's DoubleLayerPanel instead of the window;
     * it also keeps insets at zero.
     */
    protected boolean attachedToHost;
    /**
     * Kernel whose DoubleLayerPanel receives the backdrop; set only when attachedToHost is true.
     */
    protected KernelChannel parentKernel;
    protected boolean cancelable;
    /**
     * fadeStartColor and dimColor are the start and end colors of the backdrop fade on entry,
     * which runs only for cancelable overlays.
     */
    protected int fadeStartColor = ZERO_VALUE;
    protected int dimColor = -1728053248;
    /**
     * shadowWidth and headerHeight are in dp and converted with UiHelper.dpToPxInt by
     * SliderPresentation; the two durations are in milliseconds.
     */
    protected int shadowWidth = 10;
    protected int headerHeight = 50;
    protected int enterDuration = 200;
    protected int exitDuration = 200;
    /**
     * Two-element pair read by InsetFrameLayout: index 0 is the top padding, index 1 the bottom or
     * right padding.
     */
    protected int[] insets;
    /**
     * Gate for every dismissal path; false until the enter animation ends, or set at once when
     * there is none, and cleared again by the close button.
     */
    protected boolean readyToDismiss = false;

    @Override
    public Object getState() {
        // Reports the root view's current size in pixels; before layout both values are zero.
        Point point = new Point();
        point.x = this.rootView.getWidth();
        point.y = this.rootView.getHeight();
        return point;
    }

    protected abstract void updateLayout();

    @Override
    public boolean dispatchKeyEvent(Activity activity, KeyEvent keyEvent) {
        // Swallow menu key presses
        if ((keyEvent.getAction() != KeyEvent.ACTION_DOWN && keyEvent.getAction() != KeyEvent.ACTION_UP) || keyEvent.getKeyCode() != KeyEvent.KEYCODE_MENU) {
            // Any other key, and menu events with other actions, fall through to the base
            // handling.
            return super.dispatchKeyEvent(activity, keyEvent);
        }
        return true;
    }

    @Override
    protected void createLayouts() {
        super.createLayouts();
        this.attachedToHost = getKernelChannel().getParent() != null && (getKernelChannel().getParent().getLayout() instanceof DoubleLayerPanel);
        if (this.attachedToHost) {
            this.parentKernel = getKernelChannel().getParent();
        }
        KernelChannel currentKernel = getKernelChannel().getChannel().getMainForm();
        this.cancelable = isCancelable();
        // Fallback for non-cancelable overlays only: with no usable parent, the channel's main
        // form hosts the backdrop if its layout is a DoubleLayerPanel.
        if (!this.attachedToHost && !this.cancelable && currentKernel != null && (currentKernel.getLayout() instanceof DoubleLayerPanel)) {
            this.attachedToHost = true;
            this.parentKernel = currentKernel;
        }
        // Hosted overlays keep zero insets; only a standalone overlay reads the real screen
        // insets, which InsetFrameLayout refreshes later.
        this.insets = new int[]{ZERO_VALUE, ZERO_VALUE};
        if (!this.attachedToHost) {
            this.insets = DeviceUtils.getScreenInsets(getContext());
        }
        this.backdrop = new InsetFrameLayout(this, getContext());
        // Starts transparent; for a cancelable overlay runAnimation later fades it from
        // fadeStartColor to dimColor.
        this.backdrop.setBackgroundColor(Color.parseColor("#00000000"));
        // Only a cancelable overlay gets backdrop click handling.
        if (this.cancelable) {
            this.backdrop.setClickable(true);
            this.backdrop.setOnClickListener(new BackdropClickListener(this));
        }
        this.panel = new SlidingPanel(this, getContext());
        this.panel.setOrientation(LinearLayout.VERTICAL);
        // Stays hidden until a subclass's setContentView or onResume makes it visible.
        this.panel.setVisibility(View.GONE);
        this.header = new LinearLayout(getContext());
        this.header.setOrientation(LinearLayout.HORIZONTAL);
        if (this.cancelable) {
            this.header.setBackgroundColor(ColorUtils.parseColor("#ffffff"));
        }
        this.header.setGravity(Gravity.RIGHT);
        if (this.cancelable) {
            this.closeButton = new TextView(getContext());
            this.closeButton.setGravity(Gravity.CENTER);
            this.closeButton.setOnClickListener(new CloseClickListener(this));
            this.closeButton.setText(ResourceManager.resolveKey("Close"));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The 10 dp value serves as the button's right margin and as its left, top and bottom
            // padding, with no right padding.
            layoutParams.rightMargin = UiHelper.dpToPxInt(10.0f, getContext());
            this.closeButton.setPadding(layoutParams.rightMargin, layoutParams.rightMargin, ZERO_VALUE, layoutParams.rightMargin);
            this.header.addView(this.closeButton, layoutParams);
        }
        this.shadow = new View(getContext());
        // The panel is added first, so content added later by onSuspend draws above it.
        this.backdrop.addView(this.panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Zero means no animation: setContentView and exit then act at once.
     */
    protected int getEnterAnimation() {
        return ZERO_VALUE;
    }

    /**
     * Animation resource for exit; any value of zero or less makes exit pop the scene at once.
     */
    protected int getExitAnimation() {
        return ZERO_VALUE;
    }

    /**
     * Reads the setting layout.<label>.cancelable, defaulting to true; for SliderPresentation the
     * key is layout.slider.cancelable. createLayouts caches the result in cancelable.
     */
    protected boolean isCancelable() {
        return Settings.getBoolean(new StringBuffer("layout.").append(getLabel()).append(".cancelable").toString(), true);
    }

    @Override
    public void onSuspend() {
        // Open dialogs are dismissed and the panel is hidden. splashLayout is then moved into the
        // backdrop at full size, after leaving any current parent, since a view can have only one
        // parent.
        MessageDialog.dismissAll(getActivity());
        this.panel.setVisibility(View.GONE);
        if (this.splashLayout.getParent() != null) {
            ((ViewGroup) this.splashLayout.getParent()).removeView(this.splashLayout);
        }
        this.backdrop.addView(this.splashLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onResume() {
        // Undoes onSuspend: takes the splash layout out of the backdrop and shows the panel again.
        this.backdrop.removeView(this.splashLayout);
        this.panel.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindField(FormField field) {
        // Disables change animations before the base class binds the field.
        this.animateChanges = false;
        super.bindField(field);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (this.backdrop != null) {
            ViewGroup viewGroup = (ViewGroup) this.backdrop.getParent();
            if (viewGroup != null) {
                // Removal is posted to the UI thread; RemoveOverlayTask also sets backdrop to
                // null, so a later destroy finds null and does nothing, as does one whose backdrop
                // has no parent.
                runOnUiThread(new RemoveOverlayTask(this, viewGroup));
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back key to the caller, as for non-cancelable overlays,
        // during the enter animation, or after the close button has started an exit.
        if (!this.cancelable || !this.readyToDismiss) {
            return false;
        }
        exit();
        return true;
    }

    final void exit() {
        int exitAnimation = getExitAnimation();
        // With a positive resource id, the backdrop fades to zero and the panel animates out with
        // no start delay, and ExitAnimationListener pops the scene at the end; otherwise the scene
        // is popped at once.
        if (exitAnimation > 0) {
            runAnimation(exitAnimation, this.exitDuration, ZERO_VALUE, new ExitAnimationListener(this), Integer.valueOf(-1728053248), Integer.valueOf(ZERO_VALUE));
        } else {
            popScene();
        }
    }

    final void popScene() {
        // Disposes this presentation's kernel through its channel.
        KernelChannel kernel = getKernelChannel();
        kernel.getChannel().disposeKernel(kernel);
    }

    @Override
    protected void setContentView(View view) {
        // The content always gets a white background, whatever the backdrop color.
        view.setBackgroundColor(ColorUtils.parseColor("#ffffff"));
        // Hosted overlays go into the parent DoubleLayerPanel's content; standalone ones cover the
        // whole activity window through its decor view.
        if (this.attachedToHost) {
            ((DoubleLayerPanel) this.parentKernel.getLayout()).addToContent(this.backdrop, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this.backdrop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        int enterAnimation = getEnterAnimation();
        if (enterAnimation > 0) {
            // The panel's enter animation starts 250 ms late while the backdrop fade starts at
            // once; readyToDismiss waits for EnterAnimationListener.
            runAnimation(enterAnimation, this.enterDuration, 250, new EnterAnimationListener(this), Integer.valueOf(this.fadeStartColor), Integer.valueOf(this.dimColor));
        } else {
            // With no enter animation, dismissal is allowed immediately.
            this.readyToDismiss = true;
        }
    }

    /**
     * colorValues are the backdrop's start and end colors for the ArgbEvaluator; they are used
     * only when cancelable, otherwise the backdrop keeps its transparent color.
     */
    private void runAnimation(int animationId, int duration, int delay, Animation.AnimationListener listener, Object... colorValues) {
        if (this.cancelable) {
            ObjectAnimator ofObject = ObjectAnimator.ofObject(this.backdrop, "backgroundColor", new ArgbEvaluator(), colorValues);
            ofObject.setDuration(duration);
            ofObject.start();
        }
        Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), animationId);
        loadAnimation.setStartOffset(delay);
        loadAnimation.setDuration(duration);
        // fillAfter with fillEnabled keeps the panel at the last frame until something calls
        // clearAnimation on it.
        loadAnimation.setFillAfter(true);
        loadAnimation.setFillEnabled(true);
        loadAnimation.setAnimationListener(listener);
        this.panel.startAnimation(loadAnimation);
    }
}
