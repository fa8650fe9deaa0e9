/*
 * Supplies ViewPager pages for a SliderControl, one centred black TextView per item showing the
 * owner's result text for that position. The page count follows the owner's item list, and a tap
 * on any page opens the field's popup. Because getItemPosition reports POSITION_NONE,
 * notifyDataSetChanged makes the pager rebuild every page instead of keeping the existing ones.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagedSelectionAdapter extends PagerAdapter
{
	final SliderControl owner;

	protected PagedSelectionAdapter(SliderControl ownerControl)
	{
		owner = ownerControl;
	}

	private TextView createPageView(int position)
	{
		TextView pageView = new TextView(owner.getContext());

		String result = owner.getResultText(position);
		// A missing result shows as an empty page rather than passing null to the view.
		pageView.setText((result != null) ? result : "");
		pageView.setTextColor(Color.BLACK);
		pageView.setGravity(Gravity.CENTER);
		pageView.setTextSize(owner.textSize);

		return pageView;
	}

	private void bindClick(View pageView)
	{
		pageView.setOnClickListener(new PageClickListener(this));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public int getCount()
	{
		return owner.items.count();
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Reporting POSITION_NONE for every object forces all pages to be recreated on each data
		// change.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View pageView = createPageView(position);
		if (pageView != null)
		{
			pageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			container.addView(pageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			bindClick(pageView);
		}
		return pageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// The TextView itself is returned as the page key, so a page matches only its own view.
		return view.equals(object);
	}
}
