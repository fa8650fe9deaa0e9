/*
 * Runs the periodic background sync loop for a SyncChannel. After a configurable start delay, it
 * checks whether the sync interval has passed or a sync was forced, then calls the owner's trySync
 * while holding SyncChannel.syncLock. Between checks it sleeps, and the sleep grows with each
 * consecutive failure. The loop exits as soon as SyncChannel.syncRunning is false or
 * SyncChannel.syncThread no longer refers to the current thread, so both must be set before the
 * thread starts.
 */
package com.pelrizo.more.channel.database;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.TimeSpan;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.logging.Logger;

class BackgroundSyncWorker implements Runnable
{
	final  SyncChannel owner;

    BackgroundSyncWorker(SyncChannel owner)
	{
		this.owner = owner;
        // Starting at 1 means no failure since the last success, and gives a 15 second pause
        // between checks.
        retryCount=1;
    }

	int retryCount ;

	@Override
	public void run()
	{
		try
		{
			//noinspection BusyWait
			Thread.sleep(Settings.getInt("sync.background.startdelay", 15000));
		}
		catch (InterruptedException e)
		{
			// An interrupt, as sent by stopBackgroundSync, ends the worker before any sync is
			// attempted.
			SyncChannel.syncRunning = false;
			return;
		}
		
		// Read at every start: the logged user's settings (read at login) may set another interval.
		SyncChannel.syncIntervalMinutes = Settings.getInt("sync.background.interval", 5);
		
		// A worker whose thread was replaced by a later startBackgroundSync stops here instead of
		// syncing alongside the new one.
		while (SyncChannel.syncRunning && Thread.currentThread() == SyncChannel.syncThread)
		{
			try
			{
				DateTime now = DateTime.utcNow();

				// lastSyncTime advances only on success, so after a failure this test stays true
				// and every wake-up retries.
				if (now.subtract(SyncChannel.lastSyncTime).getTotalMinutes() >= SyncChannel.syncIntervalMinutes.intValue() || SyncChannel.forceSync)
				{
					synchronized (SyncChannel.syncLock)
					{
						if (owner.trySync())
						{
							Logger.debug(SyncChannel.log, "COMMUNICATIONS: Background sync successfull next sync at " + now.addMinutes(SyncChannel.syncIntervalMinutes.intValue()));
							retryCount = 1;
							SyncChannel.lastSyncTime = now;
							SyncChannel.forceSync = false;
						}
						else
						{
							Logger.debug(SyncChannel.log, "COMMUNICATIONS: Background sync failed or not possible");
							// Exceptions below, including the IOException trySync throws for a bad
							// network, count as failures too.
							retryCount++;
						}
					}
				}
			}
			catch (Exception e)
			{
				retryCount++;
				Logger.error(SyncChannel.log, "COMMUNICATIONS: Sync worker error", e);
			}
			
			try
			{
				// Waits 15 seconds more for every failed attempt, at most 5 minutes
				if (retryCount > 1)
				{
					Logger.debug(SyncChannel.log, "COMMUNICATIONS: " + " next sync retry in " + new TimeSpan(Math.min(retryCount * 15000, 300000)));
				}

				// Example: after three failures retryCount is 4, giving 60000 ms; from retryCount
				// 20 onward the 300000 ms cap applies.
				Thread.sleep(Math.min(300000, retryCount * 15000));
			}
			catch (InterruptedException e)
			{
				SyncChannel.syncRunning = false;
				return;
			}
		}
	}
	
}
