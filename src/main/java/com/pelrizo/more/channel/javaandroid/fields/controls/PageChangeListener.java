package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
	
	final SlideshowPagerAdapter adapter;
	final ViewPager pager;
	
	PageChangeListener(SlideshowPagerAdapter adapter, ViewPager pager) {
		this.adapter = adapter;
		this.pager = pager;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Check if its a circular carousel
		if (adapter.owner.isCircular() && state == ViewPager.SCROLL_STATE_IDLE) {
			// Check if it has reached the last / first view
			int currentItem = pager.getCurrentItem();
			// In circular mode the first and last pages wrap around: once scrolling settles on
			// index 0 it jumps without animation to count - 2, and on the last index to 1. With 5
			// pages, page 0 jumps to 3 and page 4 to 1.
			if (currentItem == 0) {
				// Jump to the before-last view
				pager.setCurrentItem(adapter.getCount() - 2, false);
			} else if (currentItem == adapter.getCount() - 1) {
				// Jump to the second view
				pager.setCurrentItem(1, false);
			}
		}
		// The owner is told of every state change, circular or not.
		adapter.owner.onPageStateHook(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		adapter.owner.onPageScrolledHook(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		adapter.owner.onPageSelectedHook(position);
	}
	
}
