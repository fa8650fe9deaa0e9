/*
 * Lays out one label entry: a 30×30 marker at the left, centred vertically, then a title with a
 * subtitle stacked below it, starting 5px to the right of the marker. The getters create the three
 * child views lazily, and onLayout adds each one only when it has no parent, so the first layout
 * pass attaches them. Both labels are measured against the space to the right of the marker. They
 * are then offset so that the pair is centred vertically by their line heights.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class ChartLabelPanel extends FrameLayout
{
	protected View markerView;
	protected TextLabel titleLabel;
	protected TextLabel subtitleLabel;
	
	public ChartLabelPanel(Context context)
	{
		super(context);
		setMinimumWidth(250);
	}
	
	/**
	 * The label is created on first access, and later calls return the same styled instance.
	 */
	public TextLabel getTitleLabel()
	{
		if(titleLabel == null)
		{
			titleLabel = new TextLabel(getContext(),"");
			titleLabel.setBackgroundColor(Color.TRANSPARENT);
			titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,TextSizes.getSmallMediumFontSize());
			titleLabel.setTextColor(ColorUtils.parseColor("#4D4D4D"));
		}
		return titleLabel;
	}
	
	public View getMarkerView()
	{
		if(this.markerView == null)
		{
			markerView = new View(getContext());
			markerView.setBackgroundColor(Color.TRANSPARENT);
		}
		return markerView;
	}

	public TextLabel getSubtitleLabel()
	{
		if(this.subtitleLabel == null)
		{
			subtitleLabel = new TextLabel(getContext(),"");
			subtitleLabel.setBackgroundColor(Color.TRANSPARENT);
			subtitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,TextSizes.getSmallFontSize());
			subtitleLabel.setTextColor(ColorUtils.parseColor("#999999"));
		}
		return subtitleLabel;
	}

	@Override
	protected void onLayout(boolean changed,int left,int top,int right,int bottom)
	{
		super.onLayout(changed,left,top,right,bottom);
		
		Rect targetBounds = new Rect(left,top,right,bottom);

		Rect mrkRect = new Rect();
		// The marker is 30×30 at x=10 and centred vertically; for a panel 70px high, its top is
		// rint((70-30)*0.5)=20.
		UiHelper.createRectFromSize(30,30).round(mrkRect);
		mrkRect.offsetTo(10,(int) Math.rint((targetBounds.height() - mrkRect.height()) * 0.5));

		// layout children if needed
		if(getMarkerView().getParent() == null)
			addViewInLayout(getMarkerView(),-1,generateDefaultLayoutParams(),true);
		UiHelper.layoutView(getMarkerView(),mrkRect);
		
		if(getTitleLabel().getParent() == null)
			addViewInLayout(getTitleLabel(),-1,generateDefaultLayoutParams(),true);
		
		if(getSubtitleLabel().getParent() == null)
			addViewInLayout(getSubtitleLabel(),-1,generateDefaultLayoutParams(),true);
		
		Rect titleReferenceBounds = new Rect();
		Rect subtitleReferenceBounds = new Rect();
		// Both labels may take the panel width right of the marker (they start 5px after it) and
		// half of bottom in height.
		getTitleLabel().measure(
				MeasureSpec.makeMeasureSpec(targetBounds.width() - (mrkRect.right + 5),MeasureSpec.AT_MOST)
				,MeasureSpec.makeMeasureSpec(bottom / 2,MeasureSpec.AT_MOST)
				);
				
		getSubtitleLabel().measure(
				MeasureSpec.makeMeasureSpec(targetBounds.width() - (mrkRect.right + 5),MeasureSpec.AT_MOST)
				,MeasureSpec.makeMeasureSpec(bottom / 2,MeasureSpec.AT_MOST)
				);
		
		// Each label's rect starts with its measured size at the origin, and the offsets below
		// move it into place.
		UiHelper.createRectFromSize(getTitleLabel().getMeasuredWidth(),getTitleLabel().getMeasuredHeight()).round(
				titleReferenceBounds);
		UiHelper.createRectFromSize(getSubtitleLabel().getMeasuredWidth(),getSubtitleLabel().getMeasuredHeight()).round(
				subtitleReferenceBounds);
		
		// The text block is centred by the two line heights, not by the measured heights; e.g. a
		// 70px panel with line heights 20 and 16 gives textTop=rint(34*0.5)=17. The subtitleLabel
		// field is read directly because getSubtitleLabel above has already created it.
		int textTop = (int) Math.rint((targetBounds.height() - (getTitleLabel().getLineHeight() + subtitleLabel.getLineHeight())) * 0.5);
		// The title starts 5px right of the marker: with mrkRect.right=40, that is x=45.
		titleReferenceBounds.offsetTo(mrkRect.right + 5,textTop);
		UiHelper.layoutView(getTitleLabel(),titleReferenceBounds);
		
		// The subtitle sits directly under the title and shares its left edge.
		subtitleReferenceBounds.offsetTo(titleReferenceBounds.left,titleReferenceBounds.bottom);
		UiHelper.layoutView(getSubtitleLabel(),subtitleReferenceBounds);
		
	}
}
