/*
 * Pager adapter whose pages are the View objects in the owner's slides list, added and removed
 * unchanged.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

class SlideshowPagerAdapter extends PagerAdapter {

	final SlideshowPager owner;

	SlideshowPagerAdapter(SlideshowPager owner) {
		this.owner = owner;
	}

	private void attachPageListener(ViewPager pager) {
		// Each instantiation sets a fresh PageChangeListener that replaces the previous one, so
		// only the latest stays registered.
		pager.setOnPageChangeListener(new PageChangeListener(this, pager));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return owner.slides != null ? owner.slides.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so all
		// pages are rebuilt from owner.slides.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		attachPageListener((ViewPager) container);
		// Slides must be Views that implement ItemControl. The same object is returned as the page
		// key, which isViewFromObject compares by identity.
		ItemControl item = (ItemControl) owner.slides.get(position);
		container.addView((View) item);
		return item;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
