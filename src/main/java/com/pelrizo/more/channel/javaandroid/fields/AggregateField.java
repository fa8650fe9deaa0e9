/*
 * Builds a pull-to-expand container: the first child field sits in collapsedScroll and the rest in
 * expandedContent inside a main scroll view, and releasing a drag below half the collapse position
 * moves the first field's view into a separate full-size scroll view. createBody builds the view
 * tree, onLayoutDone distributes child containers, and onSetupExtra sizes everything from the
 * controller's point and resets to collapsed. The helper views share state through the
 * package-private fields here, chiefly expanded, collapsePosition, expandedHeight and
 * pendingScroll.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class AggregateField extends BaseContainerField {

    /**
     * Scroll offset of the main scroll view when collapsed; -1 until updateLayout computes it,
     * which AggregateFrame waits for.
     */
    int collapsePosition = -1;
    /**
     * Tells AggregateFrame to apply expandedHeight and scroll to collapsePosition on its next
     * draw.
     */
    boolean pendingScroll = true;
    /**
     * Height in dp of the main scroll view's top padding and of the expand hint; it is also
     * subtracted from every height below.
     */
    private int offsetDp = 120;

    ScrollView collapsedScroll, expandedScroll;
    LinearLayout collapsedContent, expandedContent;
    LinearLayout spacer;
    LinearLayout expandHint;
    FrameLayout root;
    /**
     * True while the first field's view lives in expandedScroll.
     */
    boolean expanded;
    int expandedHeight = 0;

    /**
     * Recomputes sizes from the controller's Point y and leaves the field collapsed. With y 1920
     * px and the 120 dp offset at 360 px, the visible height is 1560; content of 1000 px stays
     * 1000, collapsedContent gets 640 and collapsePosition is 640.
     */
    private void updateLayout() {
        int visibleHeight = ((Point)getController()).y - UiHelper.dpToPxInt(offsetDp, getContext());
        int contentHeight;
        if (expanded) {
            expandedScroll.getChildAt(0).measure(-1, -2);
            // The height used is the child's current getHeight, so it reflects the last layout
            // pass.
            contentHeight = expandedScroll.getChildAt(0).getHeight();
        }
        else {
            collapsedScroll.getChildAt(0).measure(-1, -2);
            contentHeight = collapsedScroll.getChildAt(0).getHeight();
        }
        // Capped so neither scroll area exceeds the visible height.
        if (contentHeight > visibleHeight)
            contentHeight = visibleHeight;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, contentHeight);
        expandedScroll.setLayoutParams(params);
        collapsedScroll.setLayoutParams(params);
        // collapsedContent's height equals collapsePosition.
        LinearLayout.LayoutParams section = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight - UiHelper.dpToPxInt(offsetDp, getContext()));
        collapsedContent.setLayoutParams(section);
        expandedContent.measure(-1, -2);
        // The spacer fills what is left under expandedContent, clamped at 0; with y 1920, expanded
        // content of 800 px and the 360 px offset it gets 760 px.
        visibleHeight = ((Point)getController()).y - expandedContent.getMeasuredHeight() - UiHelper.dpToPxInt(offsetDp, getContext());
        if (visibleHeight < 0)
            visibleHeight = 0;
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, visibleHeight);
        spacer.setLayoutParams(params2);
        collapsePosition = contentHeight - UiHelper.dpToPxInt(offsetDp, getContext());
        // Returns the first field to the collapsed area if it was expanded.
        if (expandedScroll.getChildCount() > 0) {
            expandedScroll.setVisibility(View.GONE);
            moveFirstChild(expandedScroll, collapsedScroll);
        }
        // Sum of the spacer, expandedContent and collapsedContent heights, given to the content
        // layout by AggregateFrame.
        expandedHeight = visibleHeight + expandedContent.getMeasuredHeight() + contentHeight - UiHelper.dpToPxInt(offsetDp, getContext());
        expanded = false;
        expandHint.setVisibility(View.VISIBLE);
    }

    // moves the first child of one container into the other
    void moveFirstChild(ViewGroup from, ViewGroup to) {
        View child = from.getChildAt(0);
        // Nothing happens when from is empty. Otherwise from's background is cleared once its
        // child leaves.
        if (from.getChildCount() > 0) {
            from.removeView(child);
            from.setBackgroundColor(Color.TRANSPARENT);
            to.addView(child, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public String getLabel() {
        return resolveKey("cntaggr");
    }

    @Override
    protected Object createBody() {
        // The root frame holds collapsedScroll, then the padded main scroll view, then
        // expandedScroll and last the expand hint, so later children draw over earlier ones.
        root = new AggregateFrame(this, getContext());
        ScrollView scroll = new AggregateScrollView(this, getContext());
        scroll.setVerticalScrollBarEnabled(false);
        {
            collapsedContent = new AggregateHeaderLayout(this, getContext(), scroll);
            spacer = new AggregateSpacerLayout(this, getContext(), scroll);
            spacer.setBackgroundColor(Color.WHITE);
            LinearLayout main = new AggregateContentLayout(this, getContext());
            main.setOrientation(LinearLayout.VERTICAL);
            {
                collapsedScroll = new ScrollView(getContext());
                collapsedScroll.setClickable(false);
                collapsedScroll.setVerticalScrollBarEnabled(false);
                root.addView(collapsedScroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                expandedScroll = new ScrollView(getContext());
                expandedScroll.setVerticalScrollBarEnabled(false);
                {
                    expandedContent = new LinearLayout(getContext());
                    expandedContent.setOrientation(LinearLayout.VERTICAL);
                    main.addView(collapsedContent);
                    main.addView(expandedContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    main.addView(spacer);
                }
                scroll.addView(main);
            }
            expandedContent.setBackgroundColor(Color.WHITE);
            // The main scroll content starts offsetDp below the top, the same height the expand
            // hint takes.
            scroll.setPadding(0, UiHelper.dpToPxInt(offsetDp, getContext()), 0, 0);
            root.addView(scroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            root.addView(expandedScroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Starts collapsed; AggregateScrollView shows it when a drag is released below half
            // the collapse position.
            expandedScroll.setVisibility(View.GONE);
            expandHint = new AggregateFooterLayout(this, getContext(), scroll);
            root.addView(expandHint, ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(offsetDp, getContext()));
        }
        return root;
    }

    @Override
    protected void onSetupExtra() {
        // Sizes first, then sets pendingScroll so AggregateFrame reapplies expandedHeight and the
        // collapse scroll on its next draw.
        updateLayout();
        pendingScroll = true;
    }

    @Override
    public void onLayoutDone() {
        // Adds 10 dp side padding to each child container; the first fills collapsedScroll and the
        // others stack in expandedContent, so createBody must have run first.
        int pad = UiHelper.dpToPxInt(10, context2);
        for (int ndx = 0; ndx < fields.count(); ndx++) {
            FieldControl sub = (FieldControl)fields.get(ndx);
            ViewGroup container = sub.getContainer();
            container.setPadding(pad, 0, pad, 0);
            if (ndx == 0)
                collapsedScroll.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            else
                expandedContent.addView(container,  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public boolean isScrollable() {
        // Scrolling is handled by the field's own scroll views.
        return false;
    }

    @Override
    public void addExtraView(View view) {
        super.addExtraView(view);
        // extraRow leaves any parent it has so it can be appended to expandedContent after the
        // child fields.
        if (extraRow.getParent() != null)
            ((ViewGroup)extraRow.getParent()).removeView(extraRow);
        expandedContent.addView(extraRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
