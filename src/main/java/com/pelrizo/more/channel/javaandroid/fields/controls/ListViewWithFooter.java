/*
 * ListView with a footer label that shows the entry count or an empty-list message, plus a switch
 * that blocks scroll gestures. Both constructors build the footer through initFooter, which also
 * makes the list transparent, removes dividers and picks multiple or single choice mode. The
 * header added through either addHeaderView overload is remembered for getHeaderView.
 * updateFooterCount has to be called after the adapter changes, since nothing here calls it.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

@SuppressLint("ClickableViewAccessibility")
public class ListViewWithFooter extends ListView {

    protected View headerView;
    protected LinearLayout footerCanvas;
    protected TextLabel footerLabel;
    /**
     * Appended to every footer text. When it is empty and the counter is off, the footer is
     * hidden.
     */
    protected String footerSuffix = "";
    protected boolean scrollEnabled = true;

    public ListViewWithFooter(Context context, TextLabel header, boolean startChecked) {
        super(context);

        if (header != null) {
            addHeaderView(header);
        }
        initFooter(startChecked);
    }

    public ListViewWithFooter(Context context, AttributeSet attrs) {
        super(context, attrs);

        initFooter(false);
    }

    private void initFooter(boolean startChecked) {
        footerCanvas = new LinearLayout(getContext());
        footerLabel = new TextLabel(getContext(), "");
        footerLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        footerLabel.setTypeface(Typeface.DEFAULT_BOLD);
        // Height and padding are raw pixel values, not dp.
        footerLabel.setHeight(50);
        footerLabel.setPadding(10, 0, 0, 0);
        footerLabel.setBackgroundColor(Color.TRANSPARENT);
        footerLabel.setTextColor(Color.DKGRAY);
        footerLabel.setFocusable(false);
        footerCanvas.addView(footerLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added as a non-selectable footer with no data, so it is never picked as an item.
        this.addFooterView(footerCanvas, null, false);

        setDividerHeight(0);
        setBackgroundColor(Color.TRANSPARENT);
        setCacheColorHint(Color.TRANSPARENT);

        setAlwaysDrawnWithCacheEnabled(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        // startChecked selects multiple choice, so several rows can be checked at once. Otherwise
        // only one row can be checked at a time.
        setChoiceMode(startChecked ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);

        setScrollContainer(false);
        setDrawingCacheEnabled(false);
    }

    //region Public Interface
    @Override
    public void addHeaderView(View v) {
        headerView = v;
        super.addHeaderView(v);
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        headerView = v;
        super.addHeaderView(v, data, isSelectable);
    }

    public View getFooter(){
        return footerLabel;
    }

    public View getFooterCanvas(){
        return footerCanvas;
    }

    public View getHeaderView(){
        return headerView;
    }

    public boolean getScrollEnabled(){
        return scrollEnabled;
    }

    public void setFooterSuffix(String suffix) {
        footerSuffix = suffix;
    }

    public void setScrollEnabled(boolean scrollEnabled2) {
        scrollEnabled = scrollEnabled2;
    }

    public void updateFooterCount() {
        if (getAdapter() != null) {
            // The adapter count includes the added header and footer views, so they are
            // subtracted. For example, 5 total with 1 header and 1 footer gives 3 rows.
            int count = getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
            if (count == 0){
                // An empty list always shows the message, whatever the counter setting is.
                footerLabel.setText(ResourceManager.resolveKey("no-entries") + footerSuffix);
                footerCanvas.setVisibility(View.VISIBLE);
            } else if (count == 1 && Settings.getBoolean("ctrllist.counter.enabled", true)){
                footerLabel.setText("1 item" + footerSuffix);
            } else if (count > 1 && Settings.getBoolean("ctrllist.counter.enabled", true)){
                footerLabel.setText(count + " items" + footerSuffix);
            } else {
                // Reached when the counter setting is off. Only the suffix is shown, or the footer
                // is hidden when there is no suffix.
                if(StringUtils.isEmpty(footerSuffix))
                    footerCanvas.setVisibility(View.GONE);
                else{
                    footerLabel.setText(footerSuffix);
                    footerCanvas.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    //endregion

    //region Overriden methods
    /**
     * Don't intercept move events while scrolling is disabled
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false for moves keeps the list from taking a gesture away from its children
        // while scrolling is off. Other actions follow the normal path.
        if(!scrollEnabled && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Swallow move events while scrolling is disabled
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Move events are claimed without passing them to ListView, so the list does not scroll.
        // Down and up events still reach it, so taps keep working.
        if(!scrollEnabled && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
    //endregion
}
