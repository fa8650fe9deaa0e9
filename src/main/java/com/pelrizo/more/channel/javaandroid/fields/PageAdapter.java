/*
 * Serves the pages collected by a PagedContainer to its ViewPager: the count is the current size
 * of owner.pages, and each position returns the stored view itself as its page key.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class PageAdapter extends PagerAdapter {
	final PagedContainer owner;

	public PageAdapter(PagedContainer pagedContainer)

	{
		super();
		owner = pagedContainer;
	}

	@Override public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View)object);
	}

	@Override public int getCount()
	{
		return owner.pages.count();
	}

	@Override public Object instantiateItem(ViewGroup container, int position)
	{
		ViewGroup vg = (ViewGroup)owner.pages.get(position);

		// A view can have only one parent, so it is detached from any earlier parent before it
		// goes into the pager.
		if (vg.getParent() != null)
			((ViewGroup)vg.getParent()).removeView(vg);
			
		container.addView(vg, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		return vg;
	}

	@Override public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the view itself as the key, so a page matches only its own view.
		return view.equals(object);
	}

}
