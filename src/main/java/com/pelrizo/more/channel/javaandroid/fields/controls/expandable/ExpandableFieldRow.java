/*
 * Builds a list row whose first field fills a wide left column and whose other fields stack in a
 * narrow right column, with an expand icon at the far right. On refresh it turns the "description"
 * entries of the row's request data into a hidden grey details panel. A ToggleClickListener is
 * attached only when at least one entry was added. That listener then calls expand or collapse,
 * which start ExpandAnimation or CollapseAnimation on the panel; the animations resize the parent
 * list's adapter view and show or hide the panel. The expanded and detailsLoaded flags are shared
 * with the listener and change only when the row is clicked.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.expandable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.LinkTextView;
import com.pelrizo.more.channel.javaandroid.fields.legacy.RequestState;
import com.pelrizo.more.channel.javaandroid.fields.legacy.TimelineContainer;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.javaandroid.DrawableIds;

public class ExpandableFieldRow extends FieldRow {

	/**
	 * Tracks whether the details panel is shown. ToggleClickListener flips it after each expand or
	 * collapse.
	 */
	boolean expanded = false;
	/**
	 * Set by the first click on the row. Once it is true, refreshRow returns before rebuilding the
	 * panel, so the panel and its open or closed state survive later refreshes.
	 */
	boolean detailsLoaded = false;
	LinearLayout expandIcon;
	LinearLayout detailsContainer;

	/**
	 * The list whose adapter view the animations resize as the panel opens and closes.
	 */
	TimelineContainer parentList;

    public ExpandableFieldRow(Context context, TimelineContainer list) {
        super(context);

        this.setOrientation(LinearLayout.VERTICAL);

        // With a weight sum of 1, the left column (weight 1) takes all the width the right column
        // and the expand icon leave over.
        this.mainColumn.setOrientation(LinearLayout.HORIZONTAL);
        this.mainColumn.setWeightSum(1.0f);

        this.leftColumn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
        this.rightColumn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        this.rightColumn.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutWrap = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        
        // The icon has no image until refreshRow adds at least one detail entry.
        expandIcon = new LinearLayout(context);
        
        LinearLayout wrap = new LinearLayout(context);
        wrap.addView(expandIcon);
        wrap.setGravity(Gravity.CENTER);

        this.mainColumn.addView(wrap, layoutWrap);
        
        int padding = UiHelper.dpToPxInt(5f, this.getContext());
        
        this.setPadding(padding, padding, padding, padding);
        
        this.parentList = list;
    }

    /**
     * Duration is the panel height converted to dp and doubled. For example, 300 px at density 2.0
     * gives (int)(150) × 2 = 300 ms.
     */
    final void collapse(final View v) {
  	  int initialHeight = v.getMeasuredHeight();

    	Animation a = new CollapseAnimation(this, initialHeight, v);
    	a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density)*2);
    	v.startAnimation(a);
  }

    final void expand(final View v) {
      // The panel is measured here because its layout height is 0 while collapsed, so it has no
      // useful measured height yet.
      v.measure(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      final int targetHeight = v.getMeasuredHeight();

      // Starting from 0 keeps the panel hidden until the first animation frame sets its height.
      v.getLayoutParams().height = 0;

      Animation a = new ExpandAnimation(this, v, targetHeight);
      a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density)*2);
      v.startAnimation(a);
  }

    @Override
	public void refreshRow() {
		super.refreshRow();

		// A missing or empty description list leaves the row without a panel, icon or click
		// handling.
		Sequence values = (Sequence) ((RequestState) getValue()).data.get("description");
		
		if(values == null || values.count() == 0 || detailsLoaded ){
			return;
		}

		// The panel is added with height 0, so it takes no space until expand runs.
		detailsContainer = new LinearLayout(this.getContext());
		detailsContainer.setOrientation(VERTICAL);
		detailsContainer.setBackgroundColor(Color.LTGRAY);

		LinearLayout.LayoutParams layoutWrapContainer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);


		this.addView(detailsContainer, layoutWrapContainer);
		detailsContainer.removeAllViews();



		// The icon and click listener are cleared first and set again only when an entry is
		// actually added, so a row whose entries are all empty or skipped stays plain.
		expandIcon.setBackgroundResource(0);
		this.setOnClickListener(null);

        int padding = UiHelper.dpToPxInt(5f, this.getContext());
        
		LinearLayout.LayoutParams layoutWrap = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for( int a = 0; a < values.count();a++){
	            Sequence value = (Sequence) values.get(a);
	            if(value == null || value.count() == 0){
        			continue;
        		}
	            LinearLayout wrap = new LinearLayout(this.getContext());
	            wrap.setOrientation(HORIZONTAL);
	            wrap.setPadding(padding, padding, padding, padding);
	            wrap.setGravity(Gravity.CENTER_VERTICAL);
	            
	            TextView label = new TextView(this.getContext());
	            label.setText(value.get(0) + ":");
	            wrap.addView(label, layoutWrap);


              // Each entry is read by position: 0 is the label, 1 the earlier value and 2 the new
              // value. When 1 is null the entry is shown as newly added. The tag is used below to
              // skip entries whose earlier value is already in the panel.
              wrap.setTag(value.get(1));
              if (value.get(1)!= null) {
                  TextView start = new TextView(this.getContext());
                  start.setPadding(padding, 0, 0, 0);
                  wrap.addView(start, layoutWrap);

                  String valueStr = (String) value.get(1);
                  // When a new value exists, the earlier value is struck through and greyed. For
                  // example, entry ["Status", "Open", "Closed"] shows "Status: Open > Closed" with
                  // "Open" crossed out.
                  if (value.get(2) != null) {
                      SpannableString spannableString = new SpannableString(valueStr);
                      spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), 0);
                      spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spannableString.length(), 0);

                      start.setText(spannableString);
                  } else {
                      start.setText(valueStr);
                  }

                  TextView arrow = new TextView(this.getContext());
                  arrow.setPadding(padding, 0, 0, 0);
                  arrow.setText(">");
                  wrap.addView(arrow, layoutWrap);
              } else {
                  TextView start = new TextView(this.getContext());
                  start.setPadding(padding, 0, 0, 0);
                  start.setTypeface(null, Typeface.BOLD);
                  // The translation is taken from the row's first field, so the row needs at least
                  // one field when an entry has no earlier value.
                  start.setText(((FieldControl)this.fields.get(0)).translate("added", null));
                  wrap.addView(start, layoutWrap);
              }

              TextView end = new TextView(this.getContext());
              end.setPadding(padding, 0, 0, 0);
              wrap.addView(end, layoutWrap);

              // A non-empty String new value is shown as is. Any other non-null value shows the
              // italic translated "none" text, so the old value is struck through with nothing
              // after the arrow.
              if (value.get(2) != null && !"".equals(value.get(2))) {
                  if (value.get(2) instanceof String) {
                      end.setText((String)value.get(2));
                  } else {
                      end.setTypeface(null, Typeface.ITALIC);
                      end.setText(((FieldControl)this.fields.get(0)).translate("none", null));
                  }
              }

              // Only entries whose tag is not already found in the panel are added, and each added
              // entry re-enables the icon and toggle listener.
              Object obj = detailsContainer.findViewWithTag(wrap.getTag());
              if (obj == null) {
                  detailsContainer.addView(wrap, layoutWrap);
                  expandIcon.setBackgroundResource(DrawableIds.menuicon_expand);
                  this.setOnClickListener(new ToggleClickListener(this));
              }
	        }
	}

	@Override
    public void addCell(View cell, int verticalLineColor, int visibility, LinearLayout.LayoutParams layout, boolean addDivider) {

        // The layout passed in is replaced, so createLayoutParams in FieldRow has no effect on
        // this row's cells.
        layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Cell ids are field positions set by FieldRow.refreshRow. Position 0 goes to the left
        // column, where a link text is allowed to wrap over several lines.
        if (cell.getId() == 0) {
            if (((ViewGroup)cell).getChildCount() > 0) {
                View child = ((ViewGroup)cell).getChildAt(0);
                if (child instanceof LinkTextView) {
                    ((LinkTextView) child).setSingleLine(false);
                }
            }
            this.leftColumn.addView(cell, layout);
        } else {
            // Each right-column cell gets half the weight sum of 1.0 set by applyWeightSum, so two
            // such cells split the right column evenly.
            layout.weight = 0.5f;
            int padding = UiHelper.dpToPxInt(5f, this.getContext());
            layout.setMargins(0, padding, 0, padding);

            this.rightColumn.addView(cell, layout);
            View child = ((LinearLayout)cell).getChildAt(0);
            if (child instanceof TextView) {
                TextView childTv = (TextView)child;
                childTv.setTextColor(Color.GRAY);
                // Position 1 is aligned top-right in a small font and position 2 bottom-right in a
                // smaller one, so they stack as an upper and a lower line.
                if (cell.getId() == 1) {
                    ((LinearLayout)cell).setGravity(Gravity.TOP | Gravity.RIGHT);
                    childTv.setTextSize(TextSizes.getSmallFontSize());
                }
                if (cell.getId() == 2) {
                    ((LinearLayout)cell).setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                    childTv.setTextSize(TextSizes.getTinySmallFontSize());
                }
            }
        }

    }

	@Override
    protected void applyWeightSum(float weight) {
        // The weight accumulated in FieldRow.refreshRow is ignored; the right column always uses a
        // sum of 1.0 to match the 0.5 cell weights above.
        super.applyWeightSum(1.0f);
    }
}
