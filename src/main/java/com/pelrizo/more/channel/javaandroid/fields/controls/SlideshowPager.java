/*
 * ViewPager for slideshow items, with optional wrap-around, speed control and timed auto-advance.
 * In circular mode setSlideshowItems pads the list with a copy of the last item at the front and a
 * copy of the first at the end, then starts on position 1, the first real slide. Speed is changed
 * by swapping ViewPager's internal scroller through reflection the first time a speed, duration or
 * delay is set. A RepeatingTask running SlideshowRunnable drives auto-advance, and it is stopped
 * when the view leaves the window.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;

import com.pelrizo.java.util.Dictionary2;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * ViewPager that shows slideshow items, optionally circular, with automatic
 * transitions.
 */
public class SlideshowPager extends ViewPager
{
	public ConfigurationListener configurationListener;
	
	private PagerAdapter adapter = new SlideshowPagerAdapter(this);
	private RepeatingTask autoTransitionTask;
	/**
	 * SlideshowRunnable reads this list to find the last position; in circular mode it includes
	 * the two padding copies.
	 */
	ArrayList slides; 
	private boolean circular;
	private ScaledScroller scroller;

	public boolean isCircular()
	{
		return circular;
	}

	public void setCircular(boolean circular)
	{
		this.circular = circular;
	}

	public SlideshowPager(Context context)
	{
		super(context);
		setAdapter(adapter);
	}

	private ItemControl cloneItem(ItemControl item)
	{
		// Only image and web items are copied; any other type gives null.
		ItemControl cloned = null;
		if (item instanceof ImageItemControl)
		{
			cloned = new ImageItemControl(getContext());
		} 
		else if (item instanceof WebItemControl)
		{
			cloned = new WebItemControl(getContext());
		}
		if (cloned != null)
		{
			cloned.setContainerField(item.getContainerField());
			cloned.setItem(item.getItem());
			cloned.setAction(item.getAction());
			
			// The item is cast to Dictionary2, and the data stored under the action key is copied
			// only when it is present.
			Object data = ((Dictionary2) item.getItem()).get(item.getAction());
			if (data != null)
			{
				cloned.setData(data);
			}
		}
		return cloned;
	}

	final boolean canScroll()
	{
		// True only in circular mode when the adapter has more than one page; SlideshowRunnable
		// then always steps forward.
		return (circular && (adapter.getCount() > 1));
	}

	// Replaces the ViewPager's private scroller so transition speed can be changed
	private void ensureScroller()
	{
		if (scroller == null)
		{
			try
			{
				Field scroll = ViewPager.class.getDeclaredField("mScroller");
				scroll.setAccessible(true);
				Field scrollInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
				scrollInterpolator.setAccessible(true);
				// Reuses ViewPager's own interpolator, so only the timing of transitions changes.
				scroller = new ScaledScroller(getContext(), (Interpolator) scrollInterpolator.get(null));
				scroll.set(this, scroller);
			}
			catch (Exception e)
			{
			}
		}
	}

	protected void onPageScrolledHook(int arg0, float arg1, int arg2)
	{
	}

	public void stopAutoTransition()
	{
		if (autoTransitionTask != null)
		{
			autoTransitionTask.stop();
			autoTransitionTask = null;
		}
	}
	
	protected void onPageSelectedHook(int arg0)
	{
	}

	protected void onPageStateHook(int arg0)
	{
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		if (configurationListener != null)
		{
			configurationListener.onConfigurationChanged(newConfig);
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Stops the timer so it no longer moves a pager that has left the window.
		stopAutoTransition();
	}

	public void setAutoTransitionDelay(int time)
	{
		ensureScroller();

		if (autoTransitionTask == null)
		{
			// The task is created and started once; later calls only change its interval.
			autoTransitionTask = new RepeatingTask(new SlideshowRunnable(this));
			autoTransitionTask.start();
		}
		
		autoTransitionTask.setInterval(time);
	}

	public void setSlideshowItems(ArrayList items)
	{
		if (isCircular() && (items.size() > 1))
		{
			// For items A,B,C, adding a copy of C at the front gives C,A,B,C; index 1 is then A,
			// so appending its copy gives C,A,B,C,A. The caller's list is changed in place.
			items.add(0, cloneItem((ItemControl) items.get(items.size() - 1))); // clone last
			items.add(cloneItem((ItemControl) items.get(1))); // clone first
		}
		slides = items;
		adapter.notifyDataSetChanged();
		if (canScroll())
		{
			// Position 1 is the first real slide in the padded list.
			setCurrentItem(1);
		}
	}

	public void setTransitionDuration(int time)
	{
		ensureScroller();
		scroller.setDuration(time);
	}

	public void setTransitionSpeedFactor(double factor)
	{
		ensureScroller();
		scroller.setScale(factor);
	}
}
