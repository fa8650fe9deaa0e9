/*
 * Shows a chart legend: a bold-italic title at the top left, a horizontal list of series views
 * under it, and a right-aligned strip of option views layered over the top. The legend is its own
 * ListAdapter and serves the item views directly as list rows, sending change notices through a
 * DataSetObservable. Children are created lazily and attached in onLayout the first time they have
 * no parent. setTitle swaps the title text with a fade driven by the listener and task classes.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.controls.MultipleOrientationListView;
import com.pelrizo.more.channel.javaandroid.fields.controls.MultipleOrientationListView.Orientation;
import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

@SuppressLint("DrawAllocation")
public class ChartLegend extends FrameLayout implements ListAdapter
{
	/**
	 * Holds the observers registered by the list view, and both notify methods fan out to them.
	 */
	private final DataSetObservable dataObservable = new DataSetObservable();
	
	protected TextLabel titleLabel;
	protected MultipleOrientationListView listView;
	/**
	 * Each element is a View that is used as a list row as it is.
	 */
	protected Sequence items = new ArrayList();
	protected Sequence itemCache = new ArrayList();
	protected View divider;
	/**
	 * Option views, which layoutOptions places inside the options container.
	 */
	protected Sequence options = new ArrayList();
	
	protected ViewGroup optionsContainer;
	
	public ChartLegend(Context context)
	{
		super(context);
		setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * The alpha animation keeps its final value after it ends (fillAfter), and it runs endAction,
	 * if one is given, when it ends.
	 */
	public void fadeView(View view,float from,float to,int duration,Runnable endAction)
	{
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        
        alphaAnimation.setAnimationListener(new AnimationEndListener(this,endAction));
        view.startAnimation(alphaAnimation);
	}
	
	protected View getDivider()
	{
		if(divider == null)
		{
			divider = new View(getContext());
			divider.setBackgroundColor(ColorUtils.parseColor("#D2D2D2"));
		}
		return divider;
	}
	
	protected TextLabel getTitleLabel()
	{
		if(titleLabel == null)
		{
			titleLabel = new TextLabel(getContext(),"");
			titleLabel.setBackgroundColor(Color.TRANSPARENT);
			titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getSmallMediumFontSize());
			titleLabel.setTypeface(null, Typeface.BOLD_ITALIC);
			titleLabel.setTextColor(ColorUtils.parseColor("#4D4D4D"));
		}
		return titleLabel;
	}
	
	protected MultipleOrientationListView getListView()
	{
		if(listView == null)
		{
			listView = new MultipleOrientationListView(getContext(), null);
			listView.setOrientation(Orientation.Horizontal);
			listView.setBackgroundColor(Color.TRANSPARENT);
			listView.setSelectorVisible(false);
			listView.setAdapter(this);
			
		}
		return listView;
	}
	
	protected View getOptionsContainer()
	{
		if(optionsContainer == null)
		{
			optionsContainer = new PanelView(getContext());
			// The strip background is white at alpha 217 of 255, so whatever lies under it stays
			// faintly visible.
			optionsContainer.setBackgroundColor(Color.argb(217, 255, 255, 255));
		}
		return optionsContainer;
	}
	
	public boolean areAllItemsEnabled()
	{
		return true;
	}
	
	// lays out the option views side by side and returns their right-aligned bounds
	protected Rect layoutOptions(Rect targetBounds)
	{
		Rect itemBounds = new Rect();
		// The strip is one pixel shorter than the legend and is moved to y=1 at the end.
		itemBounds.bottom = (targetBounds.height()) - 1;
		
		for(int count = 0;count < options.count();count++)
		{
			View itemView = (View)options.get(count);
			// Each option starts at the previous option's right edge, so the options sit with no
			// gap between them.
			int x = (count > 0 ? ((View) options.get(count - 1)).getRight() : 0);
			
			// optionsContainer is read as a field; onLayout creates it through getOptionsContainer
			// before calling this method.
			if(itemView.getParent() == null)
				optionsContainer.addView(itemView);
			
			itemView.measure(MeasureSpec.makeMeasureSpec(UiHelper.dpToPxInt(48.0f,
			        getContext()),MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(UiHelper
			        .dpToPxInt(48.0f,getContext()),MeasureSpec.EXACTLY));
			
			Rect mrkRect = new Rect();
			UiHelper
			        .createRectFromSize(itemView.getMeasuredWidth(),itemView.getMeasuredHeight())
			        .round(mrkRect);
			mrkRect.offsetTo(x,(int) Math.rint((targetBounds.height() - mrkRect.height()) * 0.5));
			
			UiHelper.layoutView(itemView,mrkRect);
			
			// The strip width ends as the last option's right edge plus 5; e.g. three options of
			// 96px give 288+5=293.
			itemBounds.right = mrkRect.right + 5;
		}
		
		// This moves the strip to the legend's right edge: a 600px-wide legend with a 293px strip
		// gives left=307.
		itemBounds.offsetTo(targetBounds.width() - itemBounds.width(),1);
		
		return itemBounds;
		
	}
	
	public int getCount()
	{
		// A null items sequence counts as empty.
		return items != null ? items.count() : 0;
	}
	
	public View getDropDownView(int position,View convertView,ViewGroup parent)
	{
		return getView(position,convertView,parent);
	}
	
	public Object getItem(int position)
	{
		return items.get(position);
	}
	
	public long getItemId(int position)
	{
		return position;
	}
	
	public int getItemViewType(int position)
	{
		return 0;
	}
	
	public View getView(int position,View convertView,ViewGroup parent)
	{
		// Items are the row views themselves, so convertView is ignored and no row is recycled.
		return (View) getItem(position);
	}
	
	public int getViewTypeCount()
	{
		return 1;
	}
	
	public boolean hasStableIds()
	{
		return false;
	}
	
	public boolean isEmpty()
	{
		return getCount() == 0;
	}
	
	public boolean isEnabled(int position)
	{
		return true;
	}
	
	public void notifyDataSetChanged()
	{
		dataObservable.notifyChanged();
	}
	
	public void notifyDataSetInvalidated()
	{
		dataObservable.notifyInvalidated();
	}
	
	@Override
	protected void onLayout(boolean changed,int left,int top,int right,int bottom)
	{
		super.onLayout(changed,left,top,right,bottom);
		
		Rect targetBounds = new Rect(left,top,right,bottom);
		
		if(getOptionsContainer().getParent() == null)
			addViewInLayout(getOptionsContainer(),-1,generateDefaultLayoutParams(),true);
		
		// Options are laid out before the title because the caption width subtracts the strip
		// width.
		Rect optionsBounds = layoutOptions(targetBounds);
		UiHelper.layoutView(getOptionsContainer(),optionsBounds);
		
		if(getTitleLabel().getParent() == null)
			addViewInLayout(getTitleLabel(),-1,generateDefaultLayoutParams(),true);
		
		// create caption label bounds
		Rect captionRect = new Rect();
		getTitleLabel().measure(MeasureSpec.makeMeasureSpec(right,MeasureSpec.AT_MOST),
		        MeasureSpec.makeMeasureSpec(bottom,MeasureSpec.AT_MOST));
		// The caption gets the width left of the strip minus 10; e.g. 600-293-10=297.
		UiHelper
		        .createRectFromSize(
		                Math.min(targetBounds.width() - 10,
		                        targetBounds.width() - optionsBounds.width() - 10),
		                getTitleLabel().getMeasuredHeight()).round(captionRect);
		captionRect.offsetTo(10,3);
		UiHelper.layoutView(getTitleLabel(),captionRect);

		if(getListView().getParent() == null)
			addViewInLayout(getListView(),-1,generateDefaultLayoutParams(),true);
		
		// The list starts one title line height plus 3 below the top and keeps the legend's full
		// size.
		targetBounds.offsetTo(0,getTitleLabel().getLineHeight() + 3);
		UiHelper.layoutView(getListView(),targetBounds);
		// The strip overlaps the list's right end, and its width is passed to the list as the
		// right content offset.
		getListView().setContentOffsetBounds(0,0,optionsBounds.width(),0);
		
		// The strip and then the title are raised above the list, so the title ends up on top.
		getOptionsContainer().bringToFront();
		getTitleLabel().bringToFront();
	}
	
	public void registerDataSetObserver(DataSetObserver observer)
	{
		dataObservable.registerObserver(observer);
	}
	
	public void setItems(Sequence items)
	{
		if(items != this.items)
		{
			if(getCount() > 0)
			{
				// Old row views are detached and removed in reverse order, so removeAt never
				// shifts an index that is still to be visited. This also empties the previous
				// sequence object.
				for(int cnt = getCount() - 1;cnt >= 0;cnt--)
				{
					View itemView = (View)this.items.get(cnt);
					UiHelper.removeFromParent( itemView);
					this.items.removeAt(cnt);
				}

				this.items = items;
				getListView().setAdapter(this);
			}
			else
			{
				this.items = items;
				getListView().setAdapter(this);
			}
			
			notifyDataSetChanged();
			notifyDataSetInvalidated();
		}
	}
	
	public void setOptions(Sequence options)
	{
		// Old option views are detached from their parent, but unlike in setItems, the old
		// sequence itself is left unchanged.
		if(this.options != options)
		{
			for(int count = 0;count < this.options.count();count++)
			{
				View childView = (View) this.options.get(count);
				UiHelper.removeFromParent(childView);
			}

			// New option views are attached by layoutOptions on the next layout.
			this.options = options;
		}
	}

	public void setTitle(String text)
	{
		// A label with text fades out over 150 ms, and then TitleUpdateTask sets the text and
		// fades the label in. Otherwise, a zero-length fade hides the label, the text is set, and
		// a fade-in follows.
		if(getTitleLabel().getText() != null)
		{
			fadeView(getTitleLabel(),1.0f,0.0f,150,new TitleUpdateTask(this,text));
		}
		else
		{
			fadeView(getTitleLabel(),0.0f,0.0f,0,null);
			getTitleLabel().setText(text);
			fadeView(getTitleLabel(),0.0f,1.0f,150,new FadeInTask(this));
		}
	}
	
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		dataObservable.unregisterObserver(observer);
	}
}
