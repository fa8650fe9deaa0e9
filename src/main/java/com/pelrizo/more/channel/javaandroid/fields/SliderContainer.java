/*
 * As root with more than one field, turns a vertical group into a slider. The first visible
 * non-footer field sits at the top in sliderScroll, and later fields go into a white panel inside
 * a SliderScrollView that scrolls up over it, with a gradient shadow following the panel's edge.
 * createBody builds the views, onLayoutDone distributes the fields and sends footers to the event
 * dispatcher, and onSetupExtra may lower maxTop. Otherwise it acts as its base group.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

public class SliderContainer extends VerticalFieldGroup {

    /**
     * White panel for every visible field after the first; its parent is the padded layout that
     * HeaderPaddingListener watches.
     */
    private LinearLayout sliderLayout;
	/**
	 * The top field; SliderScrollView resizes it when it is a SearchableListField.
	 */
	FieldControl lastControl;

    /**
     * Holds only the top field; its child count tells onLayoutDone whether the top slot is taken.
     */
    ScrollView sliderScroll;
    protected ScrollView scrollView;
	private int dividerColor = Color.parseColor("#dddddd");
	View shadowView;

	@Override public String getLabel()
	{
		return super.resolveKey("containerSlider");
	}

	/**
	 * minTop (100 dp) is the scroll view's top margin and the highest the shadow climbs; maxTop
	 * (400 dp) is the panel's top padding, and onSetupExtra may lower it.
	 */
	int minTop;
	int maxTop;
	
	@Override protected Object createBody()
	{
		if (!isSliderMode())
			return super.createBody();

        minTop = UiHelper.dpToPxInt(100, this.getContext());
        maxTop = UiHelper.dpToPxInt(400, this.getContext());

        this.sliderScroll = new ScrollView(this.getContext());
        this.sliderScroll.setBackgroundColor(dividerColor);

        LinearLayout contentLayout = new LinearLayout(this.getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);

		contentLayout.addView(this.sliderScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		int shadowHeight = UiHelper.dpToPxInt(5, this.getContext());
		FrameLayout.LayoutParams shadowParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, shadowHeight, Gravity.TOP);
        // The shadow starts just above the panel: maxTop less its own height.
        shadowParams.topMargin = maxTop - shadowHeight;

        shadowView = UiHelper.createGradientView(getContext(), GradientDrawable.Orientation.TOP_BOTTOM, 0, Color.parseColor("#EEEEEE"));

		// Sliding panel, pushed down by maxTop so the first field shows above it
		LinearLayout sliderLayout1 = new LinearLayout(this.getContext());
        sliderLayout1.setPadding(0, maxTop, 0, 0);
        sliderLayout1.setOrientation(LinearLayout.VERTICAL);	

		sliderLayout = new LinearLayout(this.getContext());
		sliderLayout.setOrientation(LinearLayout.VERTICAL);
		sliderLayout.setBackgroundColor(Color.WHITE);
		
        sliderLayout1.addView(sliderLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
		// The panel's scroll view begins minTop below the top, so the panel never covers that
		// strip of the top field.
		scrollParams.topMargin = minTop;		

		scrollView = new SliderScrollView(this, getContext(), shadowHeight, shadowParams);
		scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);

        this.scrollView.addView(sliderLayout1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		FrameLayout layout = new FrameLayout(this.getContext());

		layout.addView(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		layout.addView(scrollView, scrollParams);
		
		// Added last, so the shadow draws above both the content and the panel.
		layout.addView(shadowView, shadowParams);
		
		return layout;
	}
	
	@Override public int getLabelStyle()
	{
		return (!isSliderMode()) ? super.getLabelStyle() : 5;
	}

	@Override protected void onSetupExtra()
	{
		if (isSliderMode()) {
			// Acts only once the top field has a laid-out bottom: a 300 px field with a y of 1600
			// from getController() gives maxTop 300.
			View child = sliderScroll.getChildAt(0);
			
			if (child.getBottom() > 0) {
				maxTop = Math.min(child.getBottom(), ((Point)getController()).y / 2);					
				
				View container = (View)sliderLayout.getParent();

				// HeaderPaddingListener gets the panel's padded parent and runs on that parent's
				// pre-draw pass.
				container.getViewTreeObserver().addOnPreDrawListener(new HeaderPaddingListener(this, container));
			}
		}		
	}

	@Override public void onLayoutDone()
	{
		if (!isSliderMode())
			super.onLayoutDone();
		else {

			// The first visible field goes on top, the rest into the sliding panel
			for (int c = 0; c < fields.count(); c++) 
			{
				FieldControl control = (FieldControl)fields.get(c);
				
				if (!control.isVisible())
					continue;
				
				ViewGroup child = control.getContainer();

                // Footers go to the event dispatcher, with a separator unless "footerSeparator" is
                // false, and take neither the top slot nor a panel place.
                if (ValueUtils.toBoolean(control.getRawProperty("footer"))) {
                    this.getEventDispatcher().addFooter(child, ValueUtils.toBoolean(
                            control.getPropertyOr("footerSeparator", true)));

                } else if (sliderScroll.getChildCount() > 0) {
                    sliderLayout.addView(child, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    lastControl = control ;
                    sliderScroll.addView(child, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    sliderScroll.setBackgroundColor(control.getColorAttribute("backgroundColor", dividerColor));

                }
            }
		}
	}
	
	protected boolean isSliderMode() 
	{
		// Needs the root and at least two fields; hidden fields count too.
		return isRoot() && (fields.count() > 1);
	}
	
	@Override public boolean isScrollable() 
	{
		// In slider mode the SliderScrollView scrolls, so the group reports itself not scrollable.
		return !isSliderMode(); 
	}

}
