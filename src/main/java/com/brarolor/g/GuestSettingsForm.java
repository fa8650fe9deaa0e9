/*
 * Guest login screen that adds the analytics and styling of TrackedScreenForm and lays content out
 * in a width-capped scrolling column with the splash logo on top. buildLayout creates
 * contentLayout and logoView, which showFullScreen, addFooter, getState and internalClear all use,
 * so it must run before them. Section images are removed at bind time because the logo is placed
 * separately. getState reports the scroll area's size minus padding and any next-flow bar.
 */
package com.brarolor.g;

import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarolor.resources.DrawableResources;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fields.SectionField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class GuestSettingsForm
    extends TrackedScreenForm
{

    @Override
    public String getLabel()
    {
        return "guest";
    }

    @Override
    protected void buildLayout()
    {
        super.buildLayout();
        int padding = UiHelper.dpToPxInt(20f, getContext());
        // Width is the screen width minus 20 dp, capped at 800 dp; e.g. on a 1080 px screen where
        // 20 dp is 40 px and 800 dp is 1600 px, min(1040, 1600) = 1040 px. ResizingLayout repeats
        // this rule on configuration changes.
        scrollContainer.getLayoutParams().width = Math.min(DeviceUtils.getScreenSizePx(getContext()).x - padding, UiHelper.dpToPxInt(800f, getContext()));
        contentLayout = new ResizingLayout(this, getContext(), padding);
        contentLayout.setPadding(0, 0, 0, padding);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        logoView = new ImageView(getContext());
        logoView.setImageResource(DrawableResources.splash_screen_logo);
        logoView.setPadding(0, padding, 0, padding);
    }

    @Override
    public Object getState()
    {
        // The superclass's Point is changed in place: x becomes the measured scroll width once it
        // is laid out, and y loses the bottom padding and, if it has children, the next-flow bar's
        // height, e.g. 1200 - 40 - 100 = 1060.
        Point size = (Point)super.getState();
        if(scrollContainer.getWidth() > 0)
            size.x = scrollContainer.getWidth();
        if(contentLayout != null)
            size.y -= contentLayout.getPaddingBottom();
        if(nextFlowBar != null && nextFlowBar.getChildCount() > 0)
            size.y -= nextFlowBar.getHeight();
        return size;
    }

    @Override
    public void addFooter(Object view, boolean separator)
    {
        // The 10 dp top margin is reused as left,
        // right and bottom padding.
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = UiHelper.dpToPxInt(10f, getContext());
        int color[] = {
            Color.WHITE, Color.WHITE
        };
        ((View)view).setBackgroundDrawable(UiHelper.createStateDrawableWithDefaults(color, null, 4F, true, 0x44000000, getContext()));
        ((View)view).setPadding(params.topMargin, 0, params.topMargin, params.topMargin);
        // Footers are appended at the end while showFullScreen inserts at index 0, so footers stay
        // below the logo and content whichever call runs first.
        contentLayout.addView((View)view, params);
    }

    @Override
    public void bindField(FormField field)
    {
        super.bindField(field);
        // A leading image in the section is removed because showFullScreen places its own logoView at
        // the top.
        View logo = ((SectionField)field).getContainer().getChildAt(0);
        if(logo instanceof ImageView)
            ((ViewGroup)logo.getParent()).removeView(logo);
    }

    @Override
    protected void showFullScreen(View content)
    {
        // The scroll view is emptied, shown and scrolled to the top before it takes contentLayout;
        // inserting content and then the logo at index 0 leaves the logo first.
        scrollContainer.removeAllViews();
        scrollContainer.setVisibility(View.VISIBLE);
        scrollContainer.scrollTo(0, 0);
        scrollContainer.addView(contentLayout);
        contentLayout.addView(content, 0);
        contentLayout.addView(logoView, 0);
    }

    @Override
    protected void internalClear()
    {
        super.internalClear();
        // Emptying contentLayout removes the logo, content and footers, so the next showFullScreen
        // starts from an empty column.
        contentLayout.removeAllViews();
    }

    protected LinearLayout contentLayout;
    protected ImageView logoView;
}
