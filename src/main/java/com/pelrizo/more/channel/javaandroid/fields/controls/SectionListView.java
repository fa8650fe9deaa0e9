/*
 * ListView for a legacy grid container that sizes itself to its rows instead of scrolling inside a
 * fixed height. onMeasure multiplies one measured row height by the row count and adds dividers.
 * For sectioned adapters it uses a section header and the first child row instead. The result is
 * clamped by the min and max limits stored by setMinimumHeight and setMaxHeight, and each change
 * to a limit sets needsRemeasure and requests layout. onScrollChanged asks the container to
 * prefetch the next page near the end of a partly loaded list and updates the header title when
 * the top section changes. Layout is skipped until the container has a page.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.fields.VerticalFieldGroup;
import com.pelrizo.more.channel.javaandroid.fields.controls.adapters.SectionedAdapter;
import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerGrid_legacy;
import com.pelrizo.more.channel.javaandroid.fields.legacy.MaxHeightTarget;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class SectionListView extends ListView implements MaxHeightTarget {
    /**
     * Container that supplies styling attributes, the page, entry counts and the header height.
     */
    private ContainerGrid_legacy container;
    public LinearLayout headerView;
    private int dividerPx;
    /**
     * Height bounds read by onMeasure. The defaults mean no minimum and no maximum.
     */
    private int minHeightLimit = 0;
    private int maxHeightLimit = Integer.MAX_VALUE;
    /**
     * Section shown at the top after the last scroll. The value -1 makes the first scroll always
     * set the title.
     */
    private int currentSectionIndex = -1;
    /**
     * Makes onMeasure recompute the height once even when the current height is within limits. It
     * is cleared only on the row-based path, not on the fitScreen path.
     */
    public boolean needsRemeasure = true;

    public SectionListView(Context pContext, ContainerGrid_legacy pFormContainer) {
        super(pContext);

        container = pFormContainer;

        // One dp in pixels, used as the divider height.
        dividerPx	= UiHelper.dpToPxInt(1.0F, getContext());

        // Passes fully transparent as the fallback background color.
        setBackgroundColor(container.getColorAttribute("backgroundColor", ColorUtils.parseColor("#00000000")));

        applyDividerStyle();

        // Lets the list claim touches from its parent when it is not showing all of the
        // container's entries.
        ParentTouchListener parentTouchCatcher = new ParentTouchListener(this, pFormContainer);
        setOnTouchListener(parentTouchCatcher);
    }

    /**
     * Style the divider if needs
     */
    private void applyDividerStyle() {
        int dividerAndroidColor = ColorUtils.parseColor("#EAEAEA");
        // The contacts table layout gets a transparent divider, but the divider height still
        // applies, so rows stay spaced apart.
        if(container != null && ("contacts".equals(container.tableLayout)))
            dividerAndroidColor = 0;
        ColorDrawable dividerDrawer = new ColorDrawable(dividerAndroidColor);
        setDivider(dividerDrawer);
        setDividerHeight(dividerPx);

        // Without search text or selection, the selector is transparent so rows do not highlight
        // when pressed.
        if(!container.hasSearchText() && !container.isSelectionEnabled()) {
            setSelector(new ColorDrawable(0x00000000));
            setCacheColorHint(0x00000000);
        }
    }

    @Override
    public int getMaxHeight() {
        return maxHeightLimit;
    }

    @Override
    public int getMinimumHeight() {
        // Returns the stored limit instead of View's own minimum height, so onMeasure reads the
        // value given to setMinimumHeight.
        return minHeightLimit;
    }

    public View inflateHeader(int pSectionIndex) {
        headerView = SectionedAdapter.createSectionHeader(this.getContext(), pSectionIndex);
        return headerView;
    }

    @Override
    protected void layoutChildren() {
        // Children are not laid out until the container has a page.
        if(container == null || container.getPage() == null)
            return;
        super.layoutChildren();
    }

    /**
     * Calculate the height depending on the rows count
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ListAdapter rowAdapter = getAdapter();

        // With fewer than two entries the list keeps the height measured by the superclass.
        if(rowAdapter == null || rowAdapter.getCount() < 2)
            return;

        final ViewGroup.LayoutParams lp = getLayoutParams();

        // Recomputes when the current layout height is outside the limits or a remeasure was
        // requested.
        if (lp.height < this.getMinimumHeight() || lp.height > maxHeightLimit || this.needsRemeasure) {

            int newHeight;

            // With fitScreen and a finite positive maximum, the list simply takes the maximum.
            if(container.fitScreen && maxHeightLimit > 0 && maxHeightLimit < Integer.MAX_VALUE)
                newHeight = maxHeightLimit;
            else {
                needsRemeasure = false;

                int entryCount = rowAdapter.getCount();

                // Every row is assumed to be as tall as the first visible one. A row that has not
                // been measured yet is measured with unconstrained specs.
                View entry = rowAdapter.getView(getFirstVisiblePosition(), null, this);
                if(entry.getMeasuredHeight() <= 0) entry.measure(0,0);
                newHeight = entry.getMeasuredHeight() * entryCount;
                if(rowAdapter instanceof SectionedAdapter) {
                    View sectionEntry = rowAdapter.getView(0, null, this);
                    if(sectionEntry.getMeasuredHeight() <= 0) sectionEntry.measure(0,0);

                    View entryGroupOne = rowAdapter.getView(1, null, this);
                    if(entryGroupOne.getMeasuredHeight() <= 0) entryGroupOne.measure(0,0);

                    // Position 0 is taken as a section header and position 1 as a child row. For
                    // example, 2 sections of 3 children with header 40, row 60 and divider 1 give
                    // 2 × (41 + 3 × 61) = 448.
                    newHeight = 0;
                    int newDividerHeight = getDividerHeight();
                    for(int groupIndex = 0 ; groupIndex < ((SectionedAdapter) rowAdapter).getSectionCount() ; groupIndex++) {
                        int groupHeight = sectionEntry.getMeasuredHeight() + newDividerHeight;
                        groupHeight += ((SectionedAdapter) rowAdapter).getChildrenCount(groupIndex) * (entryGroupOne.getMeasuredHeight() + newDividerHeight);
                        newHeight += groupHeight;
                    }
                } else {
                    // For example, 5 rows of 60 with divider 1 give 300 + 5 = 305.
                    newHeight += getDividerHeight() * entryCount; //To account for all dividers
                }

                // Clamping comes last: with min 100 and max 200, 305 becomes 200.
                if(getMinimumHeight() >  0)
                    newHeight = Math.max(getMinimumHeight(), newHeight);

                if(maxHeightLimit > 0)
                    newHeight = Math.min(maxHeightLimit, newHeight);
            }

            if(lp.height != newHeight) {
                FormField rootField = container.getParentField();
                // When the parent field is a root VerticalFieldGroup holding exactly one field,
                // the container's header height is subtracted.
                boolean increaseOffset = rootField != null && (rootField.getFields() != null && rootField.getFields().count() == 1 && rootField instanceof VerticalFieldGroup && rootField.isRoot());
                if(increaseOffset)
                    newHeight -= container.getHeaderHeight();

                lp.height = newHeight;
                // Replaces the height measured by super.onMeasure. The layout params are updated
                // too, so later passes compare against the new height.
                this.setMeasuredDimension(getMeasuredWidth(), newHeight);
            }
        }
    }

    /**
     * Prefetches more pages for partial lists and identifies the header section
     * in section list view.
     */
    @Override
    protected void onScrollChanged(int pCurrentX, int pCurrentY, int pCurrentHorizontal, int pCurrentVertical) {
        if(getAdapter() != null) {
            // The container's visible count minus its read-only fields is the expected number of
            // entries. If that exceeds the adapter count, only part of the list is loaded.
            int visibleEntries = container.getVisibleCount() - container.getReadonlyFields().count();

            if(visibleEntries > getAdapter().getCount()) {
                int currentEntry = getChildCount() + getFirstVisiblePosition();

                // Entries form pages of the container's level size. For example, entry 23 with
                // level 10 is page 3, so page 4 is prefetched.
                int currentPage = (int) Math.ceil((float)currentEntry / container.getLevel());

                // Prefetch starts once the position past the last visible child reaches 70% of the
                // loaded entries, for example entry 21 of 30, and only when the container is
                // selectable.
                if(currentEntry >= getAdapter().getCount() * 0.7 && container.isSelectable())
                    container.prefetchPage(currentPage + 1);
            }

            if(getAdapter() instanceof SectionedAdapter) {
                int topEntry = getFirstVisiblePosition();
                int sectionIndex = ((SectionedAdapter)getAdapter()).getSectionForPosition(topEntry);
                // The title changes only when the top section changes. headerView must already be
                // inflated and hold a TextView as its first child.
                if(currentSectionIndex != sectionIndex) {
                    currentSectionIndex = sectionIndex;
                    String titleSection = ((SectionedAdapter)getAdapter()).getSectionTitle(sectionIndex);
                    TextView sectionTitle = (TextView) headerView.getChildAt(0);
                    sectionTitle.setText(titleSection);
                }
            }
        }
    }

    @Override
    public void setMaxHeight(int pHeight) {
        // An unchanged value is ignored, so no remeasure or layout request follows.
        if(maxHeightLimit != pHeight) {
            maxHeightLimit = pHeight;
            needsRemeasure = true;
            requestLayout();
        }
    }

    @Override
    public void setMinimumHeight(int pHeigth) {
        if(minHeightLimit != pHeigth) {
            minHeightLimit = pHeigth;
            needsRemeasure = true;
            requestLayout();
        }
    }

    @Override
    public void setVisibility(int pViewState) {
        // The separate header view follows the list's visibility.
        super.setVisibility(pViewState);
        if(headerView != null)
            headerView.setVisibility(pViewState);
    }

}
