/*
 * Fragment that shows a full-screen modal for a ModalFullScreenFragment: a header row with back
 * arrow, auto-fitting title and action buttons, a thin divider, and the owner's content view
 * below. The layout is built in onCreateView, so title, actions and divider calls before that are
 * either stored for later (the title and content) or ignored because their views are still null.
 * The fragment is added under TAG by its owner; onResume hides the activity's support action bar
 * and closeModal removes the fragment and shows the bar again.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fields.controls.AutoFitTextView;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.SpacingValues;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;

@SuppressLint("ValidFragment")
public class ModalFragment extends Fragment {
    /**
     * The owning view; its goBack, listener and kernel channel are reached through this field by
     * the click listeners.
     */
    final ModalFullScreenFragment owner;
    public static final String TAG = "ModalFragment";
    private String title;
    private LinearLayout actionContainer;
    private View dividerView;
    Context context;
    private int titleColor;

    public ModalFragment(ModalFullScreenFragment owner, Context context) {
        super();
        this.owner = owner;
        this.context = context;
    }
    private View content = null;

    /**
     * The local cnt is the vertical root column; the field this.cnt is the header row inside it.
     */
    private LinearLayout buildLayout() {
        // The title colour comes from settings, black by default, and is reused for the back arrow
        // and every action added later.
        titleColor = ColorUtils.parseColor(Settings.getString("layout.modalFullScreen.titleColor", "#000000"));

        LinearLayout cnt = new LinearLayout(context);
        cnt.setOrientation(LinearLayout.VERTICAL);
        cnt.setBackgroundColor(Color.parseColor("#ECECEC"));
        // A click listener makes the root clickable, so taps on empty areas are consumed here
        // instead of reaching the views underneath the modal.
        cnt.setOnClickListener(new NoOpClickListener(this));

        ImageView back = new ImageView(context);
        back.setImageResource(DrawableIds.ic_keyboard_backspace);
        back.setColorFilter(titleColor);
        int padding = UiHelper.dpToPxInt(10, context);

        back.setPadding(padding, 0, padding, 0);
        back.setOnClickListener(new BackClickListener(this));

        this.cnt = new LinearLayout(context);
        this.cnt.setOrientation(LinearLayout.HORIZONTAL);
        this.cnt.setBackgroundColor(ColorUtils.parseColor(Settings.getString("layout.modalFullScreen.headerColor", "#FFFFFF")));
        this.cnt.setGravity(Gravity.CENTER_VERTICAL);
        this.cnt.setPadding(SpacingValues.getSmallSpacing(), SpacingValues.getMediumSpacing(), SpacingValues.getSmallSpacing(), SpacingValues.getMediumSpacing());
        this.cnt.addView(back);

        titleView = new AutoFitTextView(context);
        titleView.setGravity(GravityCompat.START);
        titleView.setTextSize(18);
        titleView.setTextColor(titleColor);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setAllCaps(true);
        titleView.setPadding(SpacingValues.getSmallSpacing(), 0, SpacingValues.getSmallSpacing(), 0);

        // A title set before the layout existed is applied here, since setTitle stores it in the
        // field.
        if(!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        this.cnt.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        actionContainer = new LinearLayout(context);
        actionContainer.setPadding(padding, 0, padding, 0);
        this.cnt.addView(actionContainer);

        // The header is fixed at 60dp high, the divider at 1dp, and the content fills the rest.
        cnt.addView(this.cnt, ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(60, context));

        dividerView = new View(context);
        dividerView.setBackgroundColor(Color.parseColor("#22000000"));

        cnt.addView(dividerView, ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(1, context));

        // The content view is detached from any previous parent first, because it can be
        // reattached each time the fragment's layout is rebuilt.
        if(content != null) {
            if(content.getParent() != null) {
                ViewGroup p = (ViewGroup)content.getParent();
                p.removeView(content);
            }

            cnt.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return cnt;
    }
    /**
     * Header row built in buildLayout; null until then.
     */
    protected LinearLayout cnt;
    protected TextView titleView;

    public void setContent(View content) {
        this.content = content;
    }

    /**
     * An icon, when given, wins over the label; otherwise a centred text button shows the label.
     */
    public void addAction(String id, String label, Integer icon, com.pelrizo.java.util.Dictionary2 listener) {
        View btn;

        if(icon != null) {
            ImageView iv = new ImageView(context);
            btn = iv;
            iv.setImageResource(icon);
            iv.setScaleType(ScaleType.FIT_CENTER);
            iv.setColorFilter(titleColor);
        } else {
            TextView tv = new TextView(context);
            btn = tv;
            tv.setGravity(Gravity.CENTER);
            tv.setText(label);
            tv.setTextColor(titleColor);
        }

        // Before buildLayout has run there is no container, so the button is built but neither
        // added nor wired.
        if(actionContainer != null) {
            actionContainer.addView(btn);
            btn.setOnClickListener(new ModalItemClickListener(this, id, listener));
        }
    }

    /**
     * Returns false only when context is null; otherwise the fragment under TAG is removed if
     * present, and the action bar is shown again through the owner's runOnUiThread.
     */
    protected boolean closeModal() {
        MOREActivity mo = (MOREActivity)context;
        boolean closed = false;

        if(mo != null) {
            FragmentManager fm = ((MOREActivity)context).getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(TAG);

            if(f != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(f);
                ft.commit();
            }

            owner.runOnUiThread(new ShowActionBarRunnable(this, mo));
            closed = true;
        }

        return closed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return buildLayout();
    }

    @Override
    public void onResume() {
        super.onResume();

        //hide the action bar if it's showing
        if(((MOREActivity)context).getSupportActionBar() != null) {
            ((MOREActivity)context).getSupportActionBar().hide();
        }
    }

    public void clearActions() {
        if(actionContainer != null)
            actionContainer.removeAllViews();
    }

    public void showDivider() {
        if(dividerView != null)
            dividerView.setVisibility(View.VISIBLE);
    }

    public void hideDivider() {
        if(dividerView != null)
            dividerView.setVisibility(View.GONE);
    }


    /**
     * The title is kept in the field as well, so it survives a rebuild of the layout and applies
     * if the view does not exist yet.
     */
    public void setTitle(String name) {
        if(titleView != null) {
            titleView.setText(name);
        }

        title = name;
    }
}
