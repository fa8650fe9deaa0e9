package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.android.SettingsReader;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

/**
 * A class for showing platform dialog messages.
 */
public class MessageDialog extends DialogFragment {
    
    //<editor-fold desc="Statics">
    /**
     * Refers the message to be shown.
     */
    public static final String MESSAGE = "message";
    
    /**
     * Refers the title to be shown.
     */
    public static final String TITLE = "title";

    /**
     * Refers the dialog size.
     */
    public static final String SIZE = "size";

    /**
     * Used in SIZE to indicate that the dialog does not need to be larger
     */
    public static final int SMALL = 0;

    /**
     * Used in SIZE to indicate that the dialog should be larger
     */
    public static final int LARGE = 1;

    /**
     * Tags of dialogs shown through show(). The list is static, so it is shared across activities.
     * dismiss() removes the dialog's own tag, and dismissAll walks the list.
     */
    private static ArrayList openDialogTags = new ArrayList();
    //</editor-fold>
    
    //<editor-fold desc="Fields">
    /**
     * Stores the dialog options, such as label, icon and callback.
     */
    protected Dictionary2 options;
    /**
     * This is null when useCustomView is false, and setView dereferences it.
     */
    protected final ViewGroup contentLayout;
    /**
     * Indicates if the dialog was dismissed
     */
    public boolean dismissed;
    private DismissEvent dismissCallback;
    private Runnable onDismissRunnable;
    boolean keepAlive;
    protected final Context mContext;
    
    private int screenHeight;
    private int screenWidth;
    
    protected final int minWidth;
    protected final int maxHeight;
    protected final int minHeight;
    protected final int maxWidth;
    private boolean useCustomView;
    //</editor-fold>
    
    //<editor-fold desc="Operations">
    //<editor-fold desc="MessageDialog(Context, View, Dictionary2, boolean)">
    /**
     * Creates a new message dialog
     *
     * @param context A valid context
     * @param content The dialog's content
     * @param options The dialog's options
     * @param useCustomView Indicates whether to use a custom view or to show a view using options("title") and options("message")
     */
    public MessageDialog(final Context context, View content, final Dictionary2 options, boolean useCustomView) {
        // context and options are required. content is dereferenced only when useCustomView is
        // true.
        if (context == null || options == null) {
            throw new IllegalArgumentException("context and toolKit parameters cannot be null");
        }

        this.mContext = context;
        this.options = options;
        this.useCustomView = useCustomView;

        // Sizes are converted from dp once, using the construction context. For example, 250dp
        // becomes 500px at density 2.
        minWidth = UiHelper.dpToPxInt(250, mContext);
        maxHeight = UiHelper.dpToPxInt(650, mContext);
        minHeight = UiHelper.dpToPxInt(350, mContext);

        // A missing SIZE, or any value other than SMALL, gives a 600dp maximum width. Only SMALL
        // gives 350dp.
        if (this.options.get(SIZE) == null || ((Integer) this.options.get(SIZE)) != SMALL) {
            maxWidth = UiHelper.dpToPxInt(600, mContext);
        } else {
            maxWidth = UiHelper.dpToPxInt(350, mContext);
        }

        if (useCustomView) {
            // The layout must exist before showLoadingIndicator, because setView adds into it.
            contentLayout = createContentLayout();

            // Show the progress bar while the view is not set
            showLoadingIndicator(context);

            // A view can have only one parent, and addView throws IllegalStateException otherwise.
            if (content.getParent() != null) {
                ((ViewGroup) content.getParent()).removeView(content);
            }

            // This replaces the progress bar, because setView clears the layout first.
            setView(content);
        } else {
            contentLayout = null;
        }

        setCancelable(true);
        setShowsDialog(true);
        setHasOptionsMenu(false);
    }
    //</editor-fold>

    //<editor-fold desc="show(Context, View, Dictionary2, String)">
    /**
     * Shows a new large dialog that is kept alive.
     *
     * @param context The context
     * @param content The dialog's content
     * @param options The dialog's options
     * @param tag The dialog tag
     * @return The dialog
     */
    public static MessageDialog show(Context context, View content, Dictionary2 options, String tag) {
        return show(context, content, options, tag, true);
    }
    //</editor-fold>

    //<editor-fold desc="show(Context, View, Dictionary2, String, boolean)">
    /**
     * Shows a new large dialog
     *
     * @param context The context
     * @param content The dialog's content
     * @param options The dialog's options
     * @param tag The dialog tag
     * @param keepAlive Indicates whether the dialog should be kept alive
     * @return The dialog
     */
    public static MessageDialog show(Context context, View content, Dictionary2 options, String tag, boolean keepAlive) {
        // This forces LARGE and overwrites any SIZE the caller set. The caller's map is modified.
        options.put(SIZE, LARGE);
        return show(context, content, options, tag, keepAlive, false);
    }
    //</editor-fold>

    //<editor-fold desc="show(Context, View, Dictionary2, String, boolean, boolean)">
    /**
     * Shows a new dialog
     *
     * @param context The context
     * @param content The dialog's content
     * @param options The dialog's options
     * @param tag The dialog tag
     * @param keepAlive Indicates whether the dialog should be kept alive
     * @param isCancelable Indicates whether to omit the default Cancel button
     * @return The dialog
     */
    public static MessageDialog show(Context context, View content, Dictionary2 options, String tag, boolean keepAlive, boolean isCancelable) {
        // Set the default size to small, if not already set and construct the view
        if (!options.contains(SIZE)) {
            // A SIZE the caller already set is kept.
            options.put(SIZE, SMALL);
        }

        MessageDialog dialog = new MessageDialog(context, content, options, true);

        // isCancelable() is true because the constructor calls setCancelable(true). Passing
        // isCancelable as true leaves out the Cancel button. Button entries are { label, callback
        // }.
        if (dialog.isCancelable() && !isCancelable) {
            // Add a default Cancel button unless it should be omitted
            options.put(DialogInterface.BUTTON_NEGATIVE, new Object[] { ResourceManager.resolveKey("Cancel"), null });
        }

        // Show the dialog
        dialog.setOptions(options);
        dialog.keepAlive = keepAlive;

        // permit only one dialog with the same tag
        android.support.v4.app.Fragment existing = ((MOREActivity) context).getSupportFragmentManager().findFragmentByTag(tag);
        // An older MessageDialog under the same tag is dismissed before the new one is shown.
        if (existing != null && existing instanceof MessageDialog) {
            ((MessageDialog) existing).dismiss();
        }

        // context must be a MOREActivity; otherwise the cast throws ClassCastException.
        dialog.show(((MOREActivity) context).getSupportFragmentManager(), tag);
        openDialogTags.add(tag);

        return dialog;
    }
    //</editor-fold>

    //<editor-fold desc="showLoadingIndicator(Context)">
    /**
     * Shows a loading indicator to "cover" for the time the content is not set
     * @param context The context
     */
    private void showLoadingIndicator(Context context) {
        int progressBarSize = UiHelper.dpToPxInt(24, context);

        // Set a progress bar as the dialog content
        android.widget.ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(progressBarSize, progressBarSize, Gravity.CENTER);
        progress.setLayoutParams(layoutParams);

        this.setView(progress);
    }
    //</editor-fold>

    //<editor-fold desc="createBuilder()">
    private AlertDialog.Builder createBuilder() {
        return new AlertDialog.Builder(mContext);
    }
    //</editor-fold>

    //<editor-fold desc="computeDialogSize()">
    private int[] computeDialogSize() {
        // Both sizes start at their maximum and shrink to fit the screen.
        int width = maxWidth;
        int height = maxHeight;

        int[] result = new int[] {
                clampWidth(width),
                clampHeight(height)
        };

        return result;
    }
    //</editor-fold>

    //<editor-fold desc="updateScreenSize()">
    private void updateScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        int[] dialogSize = computeDialogSize();
        // Only the width is applied. The window height wraps the content.
        this.getDialog().getWindow().setLayout(dialogSize[0], WindowManager.LayoutParams.WRAP_CONTENT);
    }
    //</editor-fold>

    //<editor-fold desc="showNonCancelable(Context, View, Dictionary2, String)">
    /**
     * Shows a new dialog with a default Cancel button, without forcing the large size
     *
     * @param context The context
     * @param content The dialog's content
     * @param options The dialog's options
     * @param tag The dialog tag
     * @return The dialog
     */
    public static MessageDialog showNonCancelable(Context context, View content, Dictionary2 options, String tag) {
        return show(context, content, options, tag, true, false);
    }

    //</editor-fold>

    //<editor-fold desc="showWithOptions(Context, View, Dictionary2, String, boolean)">
    /**
     * Shows a new dialog, without forcing the large size
     *
     * @param context The context
     * @param content The dialog's content
     * @param options The dialog's options
     * @param tag The dialog tag
     * @param isCancelable Indicates whether to omit the default Cancel button
     * @return The dialog
     */
    public static MessageDialog showWithOptions(Context context, View content, Dictionary2 options, String tag, boolean isCancelable) {
        return show(context, content, options, tag, true, isCancelable);
    }

    //</editor-fold>

    //<editor-fold desc="dismissAll(MOREActivity)">
    /**
     * Dismisses all the currently open dialogs, unless keepCommonDialogShowing is set in the {@link com.pelrizo.more.util.android.SettingsReader}
     *
     * @param activity a valid more activity
     */
    public static void dismissAll(MOREActivity activity) {
        if (activity == null || SettingsReader.getBoolean("keepCommonDialogShowing", false)) {
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();

        // The loop walks backwards because dismiss() removes tags from this list during the loop.
        for (int i = openDialogTags.count() - 1; i >= 0; i--) {
            android.support.v4.app.Fragment existing = manager.findFragmentByTag((String) openDialogTags.get(i));
            if (existing != null && existing instanceof MessageDialog) {
                ((MessageDialog) existing).dismiss();
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="clampWidth(int)">
    private int clampWidth(int width) {
        // While the width exceeds the screen, it shrinks by 10% each step, with minWidth as the
        // floor. For example, 1200px on a 1000px screen becomes 1080, then 972. The floor can
        // still be wider than the screen.
        if (screenWidth < width) {
            if (width <= minWidth) {
                width = minWidth;
            } else {
                width = clampWidth((int) (width * .90));
            }
        }

        return width;
    }
    //</editor-fold>

    //<editor-fold desc="clampHeight(int)">
    private int clampHeight(int height) {
        // Unlike the width check, an exact match also shrinks. For example, 1300px on a 1300px
        // screen becomes 1170.
        if (screenHeight <= height) {
            if (height <= minHeight) {
                height = minHeight;
            } else {
                height = clampHeight((int) (height * .90));
            }
        }

        return height;
    }
    //</editor-fold>

    //<editor-fold desc="createDialog()">
    /**
     * Creates and shows the dialog.
     *
     * @return The dialog
     */
    public Dialog createDialog() {
        // An existing dialog is reused and updated, not rebuilt.
        AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog == null) {
            // Create the dialog message
            dialog = createBuilder().create();
        }

        String title = (String) options.get(TITLE);
        if (!StringUtils.isNullOrEmpty(title)) {
            dialog.setTitle(title);
        }

        // Set the buttons
        Object[] negativeInfo = (Object[]) options.get(DialogInterface.BUTTON_NEGATIVE);

        // The negative button is added only while the dialog is cancelable.
        if (this.isCancelable() && negativeInfo != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, (String) negativeInfo[0], new PositiveButtonListener(this, negativeInfo));
        }

        Object[] positiveInfo = (Object[]) options.get(DialogInterface.BUTTON_POSITIVE);
        if (positiveInfo != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, (String) positiveInfo[0], new NegativeButtonListener(this, positiveInfo));
        }

        Object[] neutralInfo = (Object[]) options.get(DialogInterface.BUTTON_NEUTRAL);
        if (neutralInfo != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, (String) neutralInfo[0], new NeutralButtonListener(this, neutralInfo));
        }

        // Allow cancelling the dialog with an outside touch only if it is cancelable
        dialog.setCanceledOnTouchOutside(this.isCancelable());

        if (this.useCustomView) {
            // The content layout can be attached only once. A dialog built again skips it if it
            // still has a parent.
            if (contentLayout.getParent() == null) {
                dialog.setView(contentLayout, 0, UiHelper.dpToPxInt(10, mContext), 0, 0);
            }
        } else if (options.get(MESSAGE) != null) {
            dialog.setMessage((String) options.get(MESSAGE));
        }

        // Show the dialog now, so all the dialog UI components are created
        dialog.show();

        // Override the button callbacks
        if (negativeInfo != null) {
            // getButton returns null before show(). Replacing the click listener also drops
            // AlertDialog's automatic dismiss, so the listener decides whether to dismiss.
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(new DismissingButtonListener(MessageDialog.this, negativeInfo));
        }

        if (positiveInfo != null) {
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new ConditionalDismissListener(MessageDialog.this, positiveInfo));
        }

        if (neutralInfo != null) {
            Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            neutralButton.setOnClickListener(new RunnableViewListener(MessageDialog.this, neutralInfo));
        }

        // Make the dialog window focusable
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Change title divider color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            Context dialogContext = dialog.getContext();
            Resources res = dialogContext.getResources();
            // The divider is looked up by name. If it is missing, the id is 0, findViewById
            // returns null, and the guard skips it.
            int dividerId = res.getIdentifier("android:id/titleDivider", null, null);
            View dividerView = dialog.findViewById(dividerId);
            if (dividerView != null) {
                dividerView.setBackgroundColor(getResources().getColor(ColorIds.dialog_title_divider));
            }
        }

        return dialog;
    }
    //</editor-fold>

    //<editor-fold desc="onCreateView(LayoutInflater, ViewGroup, Bundle)">
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null means only the dialog from onCreateDialog is shown.
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="setDismissCallback(Consumer, Object)">
    /**
     * Sets the dismiss callback
     * @param callback The dismiss callback
     * @param state The state to be passed to the callback when the dialog is dismissed
     */
    public void setDismissCallback(Consumer callback, Object state) {
        // This replaces any earlier callback. It runs from onDismiss.
        dismissCallback = new DismissEvent(this, callback, state);
    }

    //</editor-fold>

    //<editor-fold desc="setOptions(Dictionary2)">
    /**
     * Sets the dialog options
     * @param options The options associated with the dialog
     */
    public void setOptions(Dictionary2 options) {
        this.options = options;
    }

    //</editor-fold>

    //<editor-fold desc="createContentLayout()">
    protected ViewGroup createContentLayout() {
        return new FrameLayout(mContext);
    }
    //</editor-fold>

    //<editor-fold desc="setView(View)">
    public void setView(View content) {
        // The holder keeps exactly one child.
        contentLayout.removeAllViews();
        contentLayout.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    //</editor-fold>

    //<editor-fold desc="onConfigurationChanged(Configuration)">
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The size is recomputed for the new screen, for example after rotation.
        updateScreenSize();
    }
    //</editor-fold>

    //<editor-fold desc="dismiss()">
    @Override
    public void dismiss() {
        super.dismiss();
        dismissed = true;
        // Dismissed dialogs are removed from the list so that dismissAll skips them.
        openDialogTags.remove(this.getTag());

        if (onDismissRunnable != null)
            onDismissRunnable.run();
    }
    //</editor-fold>

    //<editor-fold desc="onCreateDialog(Bundle)">
    /** {@inheritDoc} */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Call the parent implementation
        super.onCreateDialog(savedInstanceState);

        // Create the dialog
        return createDialog();
    }
    //</editor-fold>

    //<editor-fold desc="onDismiss(DialogInterface)">
    /** {@inheritDoc} */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // onDismiss also runs for back presses and outside touches. onDismissRunnable runs only
        // through dismiss().
        super.onDismiss(dialog);

        // Run the dialog callback method (and dispatch the callback)
        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }

    //</editor-fold>
    //<editor-fold desc="onStart()">
    @Override
    public void onStart() {
        super.onStart();
        // The dialog window is sized only once it exists.
        updateScreenSize();
    }
    //</editor-fold>

    public void setOnDismissRunnable(Runnable onDismissRunnable) {
        this.onDismissRunnable = onDismissRunnable;
    }
    //</editor-fold>
}
