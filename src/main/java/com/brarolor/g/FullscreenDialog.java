/*
 * Builds the full-screen dialog for a CancellableDialogForm. A 60 dp colored top bar holds a back
 * icon, the title, the form's button bar and up to two text buttons, and the form's rootView sits
 * below it. The title and buttons come from the form's buttonMap under the keys title, pbm and
 * ntbm. Each button entry is an Object array whose index 1 is its label. The back key goes to
 * BackKeyListener, the back icon to BackClickListener, and the text buttons to
 * PrimaryButtonListener and SecondaryButtonListener, each of which receives its whole array.
 */
package com.brarolor.g;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolor.resources.ColorResources;
import com.brarolor.resources.DrawableResources;
import com.brarolor.resources.ViewIds;
import com.pelrizo.more.channel.javaandroid.presentation.ModalDialogFragment;
import com.pelrizo.more.channel.javaandroid.presentation.utils.SpacingValues;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;

public class FullscreenDialog extends ModalDialogFragment {

    final CancellableDialogForm form;

    protected FullscreenDialog(CancellableDialogForm form) {
        super(form);
        this.form = form;
    }


    @Override
    public Dialog createDialog() {

        RelativeLayout rootLayout = new RelativeLayout(getContext());
        // The fullscreen theme has no action bar, so the custom top bar built here is the only
        // title area.
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        dialog.setOnKeyListener(new BackKeyListener(this));
        ImageView backImage = new ImageView(getActivity());
        backImage.setImageResource(DrawableResources.ic_keyboard_backspace);
        // The back arrow is tinted white to match the title and button text on the colored bar,
        // with 10 dp padding on each side.
        backImage.setColorFilter(Color.WHITE);

        int paddingHorizontal = UiHelper.dpToPxInt(10, getActivity());
        backImage.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        backImage.setOnClickListener(new BackClickListener(this));

        LinearLayout topLayout = new LinearLayout(getActivity());
        topLayout.setId(ViewIds.topLayoutDialog);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setBackgroundColor(getContext().getResources().getColor(ColorResources.splash_screen_background_start));
        topLayout.setGravity(Gravity.CENTER_VERTICAL);
        topLayout.setPadding(SpacingValues.getSmallSpacing(), SpacingValues.getMediumSpacing(), SpacingValues.getSmallSpacing(), SpacingValues.getMediumSpacing());
        topLayout.addView(backImage);

        TextView titleView = new TextView(getContext());


        // Any non-null title object is shown as its string form; a missing or empty title leaves
        // the text view blank.
        Object title = form.buttonMap.get("title");
        String heading = null;
        if (title != null) {
            heading = title + "";
        }
        if (!StringUtils.isEmpty(heading)) {
            titleView.setText(heading);
        }
        titleView.setGravity(Gravity.START);
        titleView.setTextSize(16);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setAllCaps(true);

        titleView.setPadding(SpacingValues.getSmallSpacing(), 0, SpacingValues.getSmallSpacing(), 0);
        // Width 0 with weight 1 lets the title fill the space left by the icon and buttons; a long
        // title wraps to two lines and then ends with an ellipsis.
        topLayout.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // A view can have only one parent, so buttonBar and rootView are detached first.
        // Otherwise rebuilding the dialog would throw IllegalStateException.
        if (form.buttonBar.getParent() != null) {
            ((ViewGroup) (form.buttonBar.getParent())).removeView(form.buttonBar);
        }
        // Weight 0 keeps the button bar at its natural width, so it does not compete with the
        // title for space.
        topLayout.addView(form.buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One params object is shared by both text buttons and places them at the end of the bar,
        // centered vertically.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;


        // Each entry must be an Object array with a String at index 1; otherwise the casts throw
        // ClassCastException. A missing key means no button is added.
        Object[] pbm = (Object[]) form.buttonMap.get("pbm");
        if (pbm != null) {
            TextView button = new TextView(getContext());

            button.setPadding(SpacingValues.getSmallSpacing(), 0, SpacingValues.getSmallSpacing(), 0);
            button.setText((String) pbm[1]);
            button.setTextColor(Color.WHITE);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setAllCaps(true);
            button.setOnClickListener(new PrimaryButtonListener(this, pbm));

            topLayout.addView(button, params);
        }

        Object[] ntbm = (Object[]) form.buttonMap.get("ntbm");
        if (ntbm != null) {

            TextView button = new TextView(getContext());
            button.setPadding(SpacingValues.getSmallSpacing(), 0, SpacingValues.getSmallSpacing(), 0);
            button.setText((String) ntbm[1]);
            button.setTextColor(Color.WHITE);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setAllCaps(true);
            button.setOnClickListener(new SecondaryButtonListener(this, ntbm));


            topLayout.addView(button, params);
        }
        // The top bar is 60 dp tall and pinned to the top, and the 60 dp top margin on the content
        // places rootView just below it, so the two values must stay equal.
        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(60, getContext()));
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(topLayout, topLayoutParams);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.topMargin = UiHelper.dpToPxInt(60, getContext());

        if (form.rootView.getParent() != null) {
            ((ViewGroup) (form.rootView.getParent())).removeView(form.rootView);
        }

        rootLayout.addView(form.rootView, contentLayoutParams);

        dialog.setContentView(rootLayout);
        // The dialog is shown inside createDialog, so it is already visible when the caller
        // receives it.
        dialog.show();
        return dialog;
    }


}
