/*
 * Countdown timer that ignores ticks and acts only on finish: it either reloads the owning list in
 * the background or reruns its filter, depending on the filter type.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.os.CountDownTimer;

class AutoRefreshTimer extends CountDownTimer
{
    final AbstractListField owner;

    AutoRefreshTimer(final AbstractListField _owner, final long millisInFuture, final long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        owner = _owner;
    }

	@Override
	public void onFinish()
	{
		if ("inline".equals(this.owner.filterType)
            || "compact".equals(this.owner.filterType))
		{
			// Inline and compact filters reload only when search text is set, and any running task
			// is cancelled first so only one load is active.
			if (this.owner.getSearchText() != null)
			{
				if (owner.sideControl != null)
				{
    					owner.sideControl.cancel(true);
				}
				
				owner.sideControl = new BackgroundLoadTask(this.owner);
				owner.sideControl.execute();
			}
		}
		else
		{
			this.owner.runFilter();
		}
    }

	@Override
	public void onTick(long millisUntilFinished)
	{
		// Not used
    }
}
