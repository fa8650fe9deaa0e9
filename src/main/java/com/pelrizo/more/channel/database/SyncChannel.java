/*
 * Synchronises local data with a server, both in the background and on demand. startBackgroundSync
 * makes the kernel's main form the static activeChannel and hands it to a BackgroundSyncWorker
 * thread. The worker calls trySync, which checks lock state, pending requests, network and session
 * before the "syncall" flow runs through syncIfNeeded, syncAll and syncInternal. sendRequest
 * revalidates an invalid session and attaches locally stored analytics rows, deleting them after a
 * successful send. Static fields hold sync state shared by all instances and the worker.
 */
package com.pelrizo.more.channel.database;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.field.EntityRequest;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.SessionListener;
import com.pelrizo.more.channel.session.ChannelSession;
import com.pelrizo.more.channel.session2.Communication;
import com.pelrizo.more.channel.smart.model.ModelStore;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StatusCodes;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.query.QueryEngine;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.io.IOException;
import java.util.Objects;

public abstract class SyncChannel extends KernelChannel
{
	/**
	 * Returns null until startBackgroundSync has set activeChannel; taking its monitor waits for
	 * any run already holding it.
	 */
	public static SyncChannel getActiveChannel()
	{
		SyncChannel result;
		
		if (activeChannel != null)
		{
			synchronized (activeChannel)
			{
				result = activeChannel;
			}
		}
		else
			result = null;
		
		return result;
	}

	public static boolean syncNow(SyncChannel channel)
	{
		return syncNow(channel, true);
	}

	/**
	 * While background sync is active, the sync holds activeChannel's monitor so it cannot overlap
	 * a run or trySync on it, and a success resets lastSyncTime so the worker waits a full
	 * interval. Without an active channel, lastSyncTime is left unchanged.
	 */
	public static boolean syncNow(SyncChannel channel, boolean showUI)
	{
		boolean result = true;
		
		if (activeChannel != null)
		{
			synchronized (activeChannel)
			{
				if (!channel.syncInternal(showUI, true))
					result = false;
				else
					lastSyncTime = DateTime.utcNow();
			}
		}
		else
			result = channel.syncInternal(showUI, true);
		
		return result;
	}

	/**
	 * Shared by all instances; updated only after a successful request that carried analytics
	 * rows.
	 */
	private static DateTime lastAnalyticsSend = DateTime.minValue();

	/**
	 * Reads name and value of every setting row of type analytics, the rows written by sendEvent
	 * and trackIfEnabled.
	 */
	private Sequence collectAnalytics()
	{
		QueryRules rq = new QueryRules();
		rq.addEqual("type", "analytics");
		rq.setFieldNames(new String[]{"name", "value"});
		DatabaseChannel dnh = new DatabaseChannel(this);
		return dnh.findWhere("setting", rq);
	}

	/**
	 * Called only after the server accepted the rows, so a failed send leaves them for the next
	 * request.
	 */
	private void clearAnalytics()
	{
		new EntityStore(this).deleteByField("setting", "type", "analytics");
	}
	
	/**
	 * Reset to 0 by each syncInternal; syncIfNeeded refreshes forms only when it is positive after
	 * a successful sync.
	 */
	public static int changeCount = 0;
	public SyncChannel(String memberId, MainKernel kernel, String channelId, KernelChannel parent, SessionListener sessionListener)
	{
		super(memberId, kernel, channelId, parent, sessionListener);
	}

	static final Logger log = new Logger();
	
	static Integer syncIntervalMinutes;
	static Thread syncThread;	
	static boolean syncRunning;
	/**
	 * Makes the worker sync at its next check regardless of the interval; cleared after a
	 * successful background sync.
	 */
	static boolean forceSync = false;
	private static SyncChannel activeChannel = null;
	
	static  DateTime lastSyncTime = DateTime.minValue();
	static final Object syncLock = new Object();
	
	/**
	 * sync.background defaults to the opposite of data.online, so offline-data setups sync by
	 * default. A call while the worker thread is alive and running has no effect.
	 */
	public static void startBackgroundSync(MainKernel kernel)
	{
		if (!Settings.getBoolean("sync.background", !Settings.getBoolean("data.online")))
			return;
		
		if (syncThread != null && syncRunning && syncThread.isAlive())
			return;

		// Both fields must be set before start, since the worker's loop tests them.
		syncRunning = true;
		activeChannel = (SyncChannel)kernel.createMainForm();

		Object worker = new BackgroundSyncWorker(Objects.requireNonNull(activeChannel));
		syncThread = new Thread((Runnable)worker);
		syncThread.setName("Background Sync");
		syncThread.start();
	}

	/**
	 * The interrupt wakes the worker from either sleep so it exits; holding the monitor keeps the
	 * stop from landing during a run or trySync on activeChannel.
	 */
	public static void stopBackgroundSync(MainKernel kernel)
	{
		if (activeChannel != null)
		{
			synchronized (activeChannel)
			{
				syncRunning = false;
				try 
				{
					syncThread.interrupt();
				} 
				catch (Exception e) {}
			}
			
			kernel.disposeKernel(activeChannel);
		}
	}

	
	@Override
	public QueryEngine createDataRequest(String channelName, boolean serverSide)
	{
		// Client-side requests go to the local database; only server-side ones use the inherited
		// request.
		return serverSide ? super.createDataRequest(channelName, serverSide) : new DatabaseChannel(this, channelName);
	}
	
	/**
	 * True only when every request in history is autoCommit; an empty history counts as ready.
	 */
	protected boolean allChildrenReady()
	{
		boolean allReady = false;
		
		for (int i = 0; i < history.count(); i++)
		{
			if (!((EntityRequest)history.get(i)).autoCommit)
				return allReady;
		}
		
		allReady = true;
		return allReady;
	}
	
	@Override
	public Dictionary2 getRequestData()
	{
		Dictionary2 data = super.getRequestData();
		data.put("isPhone", ((ChannelSession)getChannelConfig()).isReady());
		data.put("deviceType", ((ChannelSession)getChannelConfig()).getSessionId());
		return data;
	}
	
	@Override
	public void initialize()
	{
		// Makes the background worker sync at its next check instead of waiting for the interval.
		forceSync = true;
	}

	@Override
	public ServiceResponse invoke(Dictionary2 request, int timeout, boolean anon)
	{
		// A successful response with a time attribute only logs a warning with the clock.tolerance
		// value; the response is returned unchanged.
		ServiceResponse response = super.invoke(request, timeout, anon);
		if (response.isSuccess())
		{
			String timeValue = (String)response.getAttributes().get("time");

			if (timeValue != null && timeValue.length()>0 && Settings.getBoolean("server.time", true))
			{
				int toleranceMinutes = Settings.getInt("clock.tolerance", 6);
				Logger.warn(log, "Setting clock time is not implemented. ToleranceMinutes=" + toleranceMinutes);
			}
		}
		
		return response;
	}

	@Override
	protected void sendEvent(String type, String category, String name, String label, String valueType, long value)
	{
		// Stored as one pipe-separated value, timestamp first, so it leaves with the next
		// analytics upload in sendRequest.
		if (Settings.getBoolean("analytics.profiling.enable", false))
		{
			Dictionary2 row = new Hashtable();
			row.put("type", "analytics");
			row.put("name", "profiling");
			row.put("value", StringUtils.formatDateTime(DateTime.utcNow()) + "|" + category + "|" + name + "|" + label + "|" + valueType + "|" + value);
			DatabaseChannel dnh = new DatabaseChannel(this);
			dnh.insert("setting", row);
		}
	}
	
	@Override
	protected void trackIfEnabled(String name, String state) 
	{
		// Both the analytics.enable setting and the channel's analytics value must be true.
		if (Settings.getBoolean("analytics.enable", false))
		{
			boolean analyticsEnabled = ValueUtils.toBoolean(getObject("analytics"), false);
			if (analyticsEnabled)
			{
				Dictionary2 row = new Hashtable();
				row.put("type", "analytics");
				row.put("name", name + "|" + state);
				row.put("value", StringUtils.formatDateTime(DateTime.utcNow()));
				DatabaseChannel dnh = new DatabaseChannel(this);
				dnh.insert("setting", row);				
			}
		}
	}
	
	@Override
	public void flowCall(Object model)
	{
		super.flowCall(model);

		// Only a call with no model redraws the shown form, storing its fields first, and only
		// when the form has a body view.
		if (model == null)
		{
			if (flow != null && flow.isFormShown())
			{
				FormField form = flow.findFormControl();
				if (form != null && form.getBodyView() != null)
				{
					storeFlowFields();
					form.invalidate();
				}
			}
		}
	}
	
	/**
	 * Returns false without syncing when the channel is locked, allowBackgroundSync is false,
	 * another form has a request that is not auto-committed, or the session stays invalid after
	 * one revalidation. An unresponsive server signals badNetwork and raises IOException. The
	 * worker calls this on activeChannel, so locking this also excludes run, syncNow and
	 * stopBackgroundSync.
	 */
	protected boolean trySync() throws IOException
	{
		synchronized(this)
		{
			boolean syncResult = false;
			if (getChannel().isUnlocked())
			{
				// Compared as text, so both Boolean false and the string false disable sync.
				if ("false".equals(String.valueOf(((ChannelSession)getChannelConfig())
					.getAttributeOrDefault("allowBackgroundSync", Boolean.valueOf(Settings.getBoolean("sync.background", !Settings.getBoolean("data.online")))))))
					return false;
				
				Sequence activeChannels = channel.getFormList();
				for (int i = 0; i < activeChannels.count(); i++)
				{
					SyncChannel activeChannel =  ((SyncChannel)activeChannels.get(i));
					if (activeChannel != SyncChannel.activeChannel)
					{
						if (!activeChannel.allChildrenReady())
						{
							return syncResult;
						}
					}
				}
				
				if (Communication.isServerUnresponsive())
				{
					getChannel().onMessage("badNetwork");
					throw new IOException("COMMUNICATION: bad network");
				}
				
				if (!getSink().isValid() && getSink().getRevalidate())
				{
					channel.setSession(LoginSession.revalidate((LoginSession)getSink(), this, false));
				}
				
				if (!getSink().isValid())
				{
					getChannel().onMessage("false");
					return false;
				}
				
				boolean okOrNotNeeded = syncIfNeeded();
				// The pending-message flag is cleared even when the sync reports failure.
				channel.setMessagePending(false);
				syncResult = okOrNotNeeded;
			}
			
			return syncResult;
		}
	}

	protected boolean syncIfNeeded()
	{
		// Always syncs through the static activeChannel, not this instance, so startBackgroundSync
		// must have run first.
		boolean result = SyncChannel.activeChannel.syncAll(false);
		if (result && SyncChannel.changeCount > 0)
		{
			channel.refreshForms();
		}
		return result;
	}
	
	/**
	 * An invalid session is revalidated under the channel's lock first. When disconnected the
	 * method returns OFFLINE, and when revalidation is not allowed it returns status 5. A status 5
	 * reply invalidates the session and the loop repeats. reTries drops from 1 to 0, which still
	 * passes the >= 0 test, so at most two requests are sent.
	 */
	@Override
	protected ServiceResponse sendRequest(Dictionary2 data, int timeout, boolean silent)
	{
		LoginSession sink = (LoginSession)getSink();
		int reTries = 1;
		ServiceResponse response;
		
		// Retries once when the server invalidated the session
		do
		{
			synchronized(getChannel())
			{
				if (!sink.isValid())
				{
					if (!Communication.isConnected())
					{
						response = new ServiceResponse(StatusCodes.OFFLINE, "mbpm-offline-error");
						break;
					}

					if (!getSink().getRevalidate())
					{
						channel.setMessagePending(true);
						response = new ServiceResponse(5);
						break;
					}
					
					sink = LoginSession.revalidate(sink, this, silent);
					channel.setSession(sink);
				}
			}
			
			if (!sink.isValid())
			{
				response = new ServiceResponse(5);
				break;
			}
			
			Dictionary2 appData = new Hashtable();
			Sequence analyticsSequence;
			// Rows are attached only when the session's last access is more than
			// analytics.send.interval seconds (default 15) after the previous send.
			if (Settings.getBoolean("analytics.enable", false)
					&& getSink().getLastAccess().subtract(lastAnalyticsSend).getTotalSeconds() > Settings.getInt("analytics.send.interval", 15))
			{
				analyticsSequence = collectAnalytics();
				if (analyticsSequence != null && analyticsSequence.count() > 0)
				{
					appData.put("analytics", analyticsSequence);
				}
			}
			else
				analyticsSequence = null;

			String flowCode = null;
			if (flow != null)
				flowCode = flow.getCode();

			response = Communication.executeFlow(sink.getId(), flowCode, data, appData, serverKernelId, timeout, silent);

			if (response.getAttributes() != null && response.getAttributes().contains("serverLogs"))
				addCommunicationLog((Sequence)response.getAttributes().get("serverLogs"));

			if (response.isSuccess() 
					&& Settings.getBoolean("analytics.enable", false)
					&& analyticsSequence != null
					&& analyticsSequence.count() > 0)
			{
				clearAnalytics();
				lastAnalyticsSend = DateTime.now();
			}
			
			if (response.getStatus() == 5)
			{
				sink.invalidate();
			}
			
			reTries--;
		}
		while (!sink.isValid() && reTries >= 0);
		
		// Access is recorded only for successful responses.
		if (response.isSuccess())
			sink.recordAccess();
		
		return response;
	}

	public boolean syncAll(boolean showUI2)
	{
		return syncInternal(showUI2, true);
	}

	/**
	 * Holds activeChannel's monitor once background sync is active, so runs on any channel are
	 * serialised with each other and with trySync.
	 */
	@Override
	public void run(boolean showUI2)
	{
		if (activeChannel == null)
			super.run(showUI2);
		else
		{
			synchronized(activeChannel)
			{
				super.run(showUI2);
			}
		}
	}

	/**
	 * Any errorMessage after the syncall flow means failure. On success, or without UI, a sync
	 * with empty history and a flow model other than the session's model key loads the session's
	 * ModelStore. It then runs once more with refreshModel false, so recursion is one level deep.
	 * On failure with UI, the error is shown. If the session is invalid, cannot revalidate and the
	 * network is up, the user is logged out.
	 */
	public boolean syncInternal(boolean showUI, boolean refreshModel)
	{
		// Reset so syncIfNeeded sees only changes counted during this sync.
		SyncChannel.changeCount = 0;
		LoginSession loginSession = (LoginSession)getSink();

		reset();
		setFlowCode("syncall");
		setVariableScoped("showError", Boolean.valueOf(showUI), -1);

		this.run(false);
		boolean success;
		boolean messageIsKey = false;

		if (errorMessage != null)
			success = false;
		else
			success = true;
		
		if (success || !showUI)
		{
			if (refreshModel && history.count() == 0 && !getFlowModel().getCode().equals(loginSession.getModelKey()))
			{
				ModelStore modelStore = ModelStore.getInstance(loginSession);
				if (modelStore == null)
				{
					errorMessage = ResourceManager.resolveKey("mbpm-comm-error");
					success = false;
				}
				else
				{
					channel.setModelStore(modelStore);
					success = syncInternal(showUI, false);
					messageIsKey = true;
				}
			}

			channel.refreshMain(messageIsKey);
			getChannel().onMessage(String.valueOf(success));
		}
		else
		{
			if (errorMessage != null)
			{
				channel.showErrorKey(errorMessage);
			}
			
			if (!getSink().getRevalidate() && !getSink().isValid()  && Communication.isConnected())
			{
				channel.clearSession(this);
				channel.logout();
			}
		}

		return success;
    }
	
	/**
	 * Empty messages are logged and replaced by fixed text; every message is resolved as a
	 * resource key before display.
	 */
	@Override
	protected void showError(String message)
	{
		if (StringUtils.isNullOrEmpty(message))
		{
			Logger.warn(log, "Message is null");
			message = "No error message";
		}
		
		message = ResourceManager.resolveKey(message);
		super.showError(message);
	}

	
}
