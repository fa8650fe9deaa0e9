/*
 * Draws the timeline from the field's groups and sections: a zoom bar with minus and plus buttons
 * above a row holding a fixed column of group labels and a horizontal scroller of section columns.
 * Each section column stacks its title, a line of slot labels and one row per group. Each event
 * becomes a bordered block placed by how far its start and end lie from the section start, in slot
 * units. refresh clears and rebuilds everything from the field, and zoom changes the field's
 * granularity and triggers that rebuild through refreshSections.
 */
package com.pelrizo.more.channel.javaandroid.fields.timeline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fields.controls.AutoFitTextView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

import java.util.Enumeration;
import java.util.Random;

public class TimelineView extends View {

    /**
     * Holds the groups, sections and granularity that this view reads on each refresh.
     */
    private TimelineField field;
    /**
     * Default for the blockSize property, in dp; createBody converts it to pixels.
     */
    public final int BLOCK_SIZE = 40;
    /**
     * Pixel width of one slot and height of one group row. Slot labels, event rows, group labels
     * and block sizes all scale by it, so it must be set before the first refresh.
     */
    public int blockSize;
    private LinearLayout rootLayout;
    /**
     * Holds the single section strip; refresh removes the old strip first, since a
     * HorizontalScrollView takes only one child.
     */
    private HorizontalScrollView scrollView;
    private LinearLayout labelsLayout;

    public TimelineView(Context context, TimelineField field) {
        super(context);
        this.field = field;
        initViews();
    }

    private void initViews() {
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // Sits below the zoom bar and places the labels column to the left of the scroller.
        LinearLayout parent = new LinearLayout(getContext());
        parent.setOrientation(LinearLayout.HORIZONTAL);

        Button zoomOut = new Button(getContext());
        zoomOut.setText("-");
        zoomOut.setOnClickListener(new ZoomOutListener(this));
        Button zoomIn = new Button(getContext());
        zoomIn.setText("+");
        zoomIn.setOnClickListener(new ZoomInListener(this));
        LinearLayout stickyLayout = new LinearLayout(getContext());
        stickyLayout.setOrientation(LinearLayout.HORIZONTAL);
        stickyLayout.addView(zoomOut, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stickyLayout.addView(zoomIn, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(stickyLayout);

        int pad = UiHelper.dpToPxInt(12, getContext());
        labelsLayout = new LinearLayout(getContext());
        labelsLayout.setPadding(pad, 0, pad, 0);
        labelsLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pushes the first group label down past the section title and slot label rows so the
        // labels line up with the event rows; those rows' heights and this margin must stay in
        // step.
        int labelsMargin = UiHelper.dpToPxInt(70, getContext());
        params.topMargin = labelsMargin;
        parent.addView(labelsLayout, params);

        scrollView = new ScrollTrackingView(this, getContext());
        parent.addView(scrollView);

        rootLayout.addView(parent);
    }

    // Distance between two dates in slot units (a month counts as 30 days)
    private double elapsedUnits(DateTime date, DateTime start) {
        double units = 0;
        // Example at hour slots: an event 5400 seconds after the section start is 1.5 units in; at
        // day slots, 129600 seconds is 1.5 units. Week and year slots give 0.
        double seconds = date.totalSeconds() - start.totalSeconds();
        if (field.granularity.equals(TimelineGranularity.timelineGranularityHour)) {
            units = seconds / 3600;
        } else if (field.granularity.equals(TimelineGranularity.timelineGranularityDay)) {
            units = seconds / 86400;
        } else if (field.granularity.equals(TimelineGranularity.timelineGranularityMonth)) {
            units = seconds / 2592000;
        }
        return units;
    }

    /**
     * Adds a block only when the event's category is this group's key, so each group row shows
     * only its own events. The left margin is startX times blockSize and the width is (endX -
     * startX) times blockSize, cut to whole pixels: with blockSize 100, an event from 1.5 to 4
     * units gets margin 150 and width 250.
     */
    private void addEventBlocks(RelativeLayout row, TimelineEvent event, TimelineSection section, Dictionary2 group) {
        String[] blockColors = {"#A6DF3A3A", "#A3589A3E"};
        // One of two translucent colours is picked at random on every call, so block colours
        // change with each refresh.
        int blockColor = ColorUtils.parseColor(blockColors[new Random().nextInt(blockColors.length)]);

        Enumeration it = group.keys();
        while (it.hasMoreElements()) {
            String key = (String) it.nextElement();
            if (key.equals(event.category)) {
                Button eventBlock = new Button(getContext());
                eventBlock.setBackgroundColor(Color.TRANSPARENT);
                int pad = UiHelper.dpToPxInt(16, getContext());
                eventBlock.setPadding(0, pad, 0, pad);
                int strokeWidth = 4;
                // Replaces the transparent background set above with a stroked block in the chosen
                // colour.
                eventBlock.setBackgroundDrawable(UiHelper.createStrokedDrawable(strokeWidth, blockColor, Color.LTGRAY, getContext()));

                double startX = elapsedUnits(event.start, section.start);
                double endX = elapsedUnits(event.end, section.start);
                double widthX = endX - startX;
                int bw = (int) (widthX * blockSize);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bw, blockSize);
                params.leftMargin = (int) (startX * blockSize);
                row.addView(eventBlock, params);
            }
        }
    }

    /**
     * A transparent rectangle with only an outline, used for section, slot and row borders.
     */
    @NonNull
    private GradientDrawable createBorder(int stroke, int colour) {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(stroke, colour);
        return drawable;
    }

    /**
     * Builds one vertical column per section and lays the columns side by side in a horizontal
     * strip for the scroller.
     */
    @NonNull
    private LinearLayout buildSections() {

        int pad = UiHelper.dpToPxInt(4, getContext());

        LinearLayout tul = new LinearLayout(getContext());
        tul.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < field.sections.count(); i++) {
            TimelineSection section = (TimelineSection) field.sections.get(i);

            LinearLayout section_ul = new LinearLayout(getContext());
            section_ul.setOrientation(LinearLayout.VERTICAL);

            int strokeWidth = 4;
            int strokeColour = Color.LTGRAY;
            section_ul.setBackgroundDrawable(createBorder(strokeWidth, strokeColour));

            AutoFitTextView sectionTitle = new AutoFitTextView(getContext());
            // Section titles use the section step's format; slot labels below use the slot step's
            // format.
            sectionTitle.setText(field.formatLabel(section.start, true));
            sectionTitle.setPadding(0, UiHelper.dpToPxInt(10, getContext()), 0, UiHelper.dpToPxInt(10, getContext()));
            LinearLayout.LayoutParams stParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            stParams.gravity = Gravity.CENTER;
            section_ul.addView(sectionTitle, stParams);

            LinearLayout slots_ul = new LinearLayout(getContext());
            slots_ul.setOrientation(LinearLayout.HORIZONTAL);
            for (int k = 0; k < section.slots.count(); k++) {
                DateTime slot = (DateTime) section.slots.get(k);

                TextView slotLabel = new TextView(getContext());
                slotLabel.setGravity(Gravity.CENTER);
                slotLabel.setText(field.formatLabel(slot, false));
                slotLabel.setPadding(pad, 0, pad, 0);
                slotLabel.setBackgroundDrawable(createBorder(1, Color.LTGRAY));
                // Each slot label is exactly blockSize wide, so slot k begins k times blockSize
                // from the column edge, the same scale that elapsedUnits and addEventBlocks use.
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(blockSize, ViewGroup.LayoutParams.WRAP_CONTENT);
                lParams.gravity = Gravity.CENTER;
                slots_ul.addView(slotLabel, lParams);

            }
            section_ul.addView(slots_ul, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // One row per group, holding the blocks of the section's events
            for (int j = 0; j < field.groups.count(); j++) {
                Dictionary2 group = (Dictionary2) field.groups.get(j);
                RelativeLayout events_ul = new RelativeLayout(getContext());
                events_ul.setBackgroundDrawable(createBorder(1, Color.LTGRAY));
                // Each group row is blockSize tall, the same height as its label in refresh, so
                // rows and labels line up.
                section_ul.addView(events_ul, ViewGroup.LayoutParams.MATCH_PARENT, blockSize);
                // Every event of the section is offered to every row; addEventBlocks keeps only
                // those whose category matches.
                for (int k2 = 0; k2 < section.events.count(); k2++) {
                    TimelineEvent event = (TimelineEvent) section.events.get(k2);
                    addEventBlocks(events_ul, event, section, group);
                }
            }

            section_ul.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Log.e("timeline", "Section width: " + section_ul.getWidth() + " | widthMeasured: " + section_ul.getMeasuredWidth());
            tul.addView(section_ul);
        }
        return tul;
    }

    /**
     * Changes granularity on the field, then rebuilds sections and this view through refreshSections.
     */
    final void zoom(boolean zoomIn) {
        if (zoomIn) {
            field.zoomIn();
        } else {
            field.zoomOut();
        }
        field.refreshSections();
    }

    /**
     * Rebuilds labels and sections from scratch and reads field.sections, so that list must be
     * built first, as refreshSections does.
     */
    public void refresh() {
        // Both containers are emptied first so repeated refreshes, such as one after each zoom, do
        // not stack old labels and strips.
        labelsLayout.removeAllViews();
        scrollView.removeAllViews();
        for (int i = 0; i < field.groups.count(); i++) {
            Dictionary2 group = (Dictionary2) field.groups.get(i);
            Enumeration it = group.keys();
            while (it.hasMoreElements()) {
                String key = (String) it.nextElement();
                TextView groupLabel = new TextView(getContext());
                groupLabel.setText(key);
                groupLabel.setPadding(0, 0, 0, 0);
                labelsLayout.addView(groupLabel, ViewGroup.LayoutParams.WRAP_CONTENT, blockSize);
                // Groups hold a single key, so only the first is read.
                break;
            }
        }
        LinearLayout sections = buildSections();
        scrollView.addView(sections);
    }

    /**
     * The layout that createBody returns; this view itself is not added to it.
     */
    public LinearLayout getRootLayout() {
        return rootLayout;
    }
}
