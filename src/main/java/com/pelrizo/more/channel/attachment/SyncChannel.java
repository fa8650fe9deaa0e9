/*
 * Runs one synchronization of the local entity store with the server, through an
 * EntitySynchronizer built by createSyncEngine, which subclasses can replace. saveAndReturn shows
 * a status while it runs and records the last local sync date when configured. It then routes the
 * flow to okFlowCode or cancelFlowCode, or sets an error. It also adds the engine's change count
 * to a shared static total and can publish that count under a return variable.
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Md5Digest;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.session2.Communication;
import com.pelrizo.more.channel.database.EntityStore;
import com.pelrizo.more.channel.database.StoreAwareTask;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.query.EntitySynchronizer;
import com.pelrizo.more.util.java.query.QueryEngine;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Date;

public class SyncChannel extends StoreAwareTask
	{
	/**
	 * Shared with SyncEngine for its warnings.
	 */
	final static Logger log = new Logger();
	/**
	 * One MD5 digest instance shared by every SyncEngine for generating session ids.
	 */
	final static Md5Digest digest = Md5Digest.newInstance();

	/**
	 * Get the task label.
	 *
	 * @return Task label.
	 */
	@Override
	public String getLabel()
		{
		return setFlowName("sync");
		}

	/**
	 * Save changes and return to parent or subtask.
	 *
	 * @return Flow continues (true) or stops (false).
	 */
	@Override
	public boolean saveAndReturn()
		{
		boolean result = false;
		// With the optional flag set, an unresponsive server skips the sync entirely and the flow
		// still continues.
		if( getFlag("optional") && Communication.isServerUnresponsive() )
			{
			Logger.warn(log, "Response time is too high or there is no connectivity");
			return(true);
			}

		if( ( context.getLayout() != null ) )
			context.getLayout().showStatus(translateMessage("Syncing data..."));

		EntitySynchronizer engine = createSyncEngine();

		String okFlowCode = getValue("okFlowCode");
		String cancelFlowCode = getValue("cancelFlowCode");

		if( engine.synchronize() )
			{
			//write the last sync date to setting table
			if( Settings.getBoolean("saveLastSyncDate", false) )
				{
				// The date is kept in one synccontrol setting row named syncLocalDate: inserted
				// with both versions at 1 when absent, otherwise the first found row's value is
				// overwritten.
				Date date = new Date();

				QueryRules q1 = new QueryRules();
				q1.addEqual("type", "synccontrol");
				q1.addEqual("name", "syncLocalDate");
				q1.setFields(new ArrayList(new Object[]{"id", "name", "value"}));

				QueryEngine store = new EntityStore(getContext());

				Sequence rows = store.findWhere("setting", q1);

				if( rows.count() == 0 )
					{
					Dictionary2 newSetting = new Hashtable();
					newSetting.put("oversion", "1");
					newSetting.put("lversion", "1");
					newSetting.put("name", "syncLocalDate");
					newSetting.put("value", StringUtils.formatDateTime(new DateTime(date.getTime())));
					newSetting.put("type", "synccontrol");
					store.insert("setting", newSetting);
					}
				else
					{
					Dictionary2 row = (Dictionary2)rows.get(0);
					row.put("value", StringUtils.formatDateTime(new DateTime(date.getTime())));
					store.updateRecord("setting", row);
					}
				}
			if( !StringUtils.isBlank(okFlowCode) )
				setStatus(okFlowCode);
			}
		else
			{
			// An optional sync that fails still lets the flow continue, with no status or error
			// set.
			if( getFlag("optional") )
				return(true);

			// With a cancelFlowCode the failure is routed there and the method finishes as after
			// success; without one it sets a generic server error unless one is already present
			// and returns false.
			if( !StringUtils.isBlank(cancelFlowCode) )
				setStatus(cancelFlowCode);
			else
				{
				if( StringUtils.isBlank(getContext().getErrorMessage()) )
					setError(ResourceManager.getText("mbpm-server-error", null, getContext().getSink()));
				if( ( context.getLayout() != null ) )
					context.getLayout().showStatus(null);

				return(result);
				}
			}

		if( ( context.getLayout() != null ) )
			context.getLayout().showStatus(null);

		// The count is summed into a static field, so it accumulates across every sync run in the
		// process.
		com.pelrizo.more.channel.database.SyncChannel.changeCount += engine.getAffectedCount();

		// Example: returnName "res" publishes the count as res.totalChanges.
		if( !StringUtils.isBlank(getValue("returnName")) )
			setVariable(getValue("returnName") + ".totalChanges", Integer.valueOf(engine.getAffectedCount()), -1);

		if( getFlag("invalidateLayouts") )
			getContext().getChannel().refreshForms();

		result = true;

		return(result);
		}

	/**
	 * Factory hook; this one wires a SyncEngine to this channel and its entity store.
	 */
	protected EntitySynchronizer createSyncEngine()
		{
		return(new SyncEngine(this, getEntityStore()));
		}
	}
