/*
 * One auto-advance step. In circular mode it moves one page forward on each run; otherwise it
 * bounces between the first and last pages, reversing direction at each end.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class SlideshowRunnable implements Runnable
{
	final SlideshowPager pager;
	private boolean forward;

	SlideshowRunnable(SlideshowPager ownerView)
	{
		pager = ownerView;
	}

	@Override
	public void run()
	{
		if (pager.canScroll())
		{
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
		else
		{
			// forward starts false, so with 3 slides and starting on page 2, the runs go to pages
			// 1, 0, 1, 2.
			if (pager.getCurrentItem() == 0)
			{
				forward = true;
			}
			else if ((pager.slides.size() - 1) == pager.getCurrentItem())
			{
				forward = false;
			}
			pager.setCurrentItem(forward ? pager.getCurrentItem() + 1 : pager.getCurrentItem() - 1);
		}
	}
}
