/*
 * Runs a sync over every flow root, in two groups. Flows that need their own database sync are run
 * one by one through a pooled database channel. The other flows are merged into one entity list
 * for a single attachment-aware sync. loadEntityState splits the control roots into these groups:
 * the first goes into the flowCodes field and the second is stored as numbered flow.N values.
 * saveAndReturn runs the separate flows first and stops on the first error. Only when they all
 * succeed does it merge the numbered flows' entities, write them back as numbered values and hand
 * over to the inherited sync.
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.smart.model.ModelStore;
import com.pelrizo.more.model.java.SecurityFlags;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Enumeration;

public class SyncAllChannel extends SyncChannel
	{
	/**
	 * Codes of flows synced through their own database channel; null until loadFlowCodes runs,
	 * which processFlows treats as nothing to run.
	 */
	private Sequence flowCodes;

	@SuppressWarnings("unchecked")
	private boolean processFlows()
		{
		boolean result = false;
		boolean success_flows = true;
		if( ( flowCodes != null ) && ( flowCodes.count() > 0 ) )
			{
			// One channel is acquired and reused for every flow, reset before each run so no state
			// carries between flows; it is released after the loop, also after a break on error.
			com.pelrizo.more.channel.database.SyncChannel channel = (com.pelrizo.more.channel.database.SyncChannel)getContext().getChannel().acquire();
			for(int j = 0; j < flowCodes.count(); j++)
				{
				channel.reset();
				channel.setFlowCode((String)flowCodes.get(j));
				channel.run(false);

				// The first flow that leaves an error message stops the loop and its message
				// becomes this channel's error, so later flows are not run.
				if( channel.getErrorMessage() != null )
					{
					setError(channel.getErrorMessage());
					success_flows = false;
					break;
					}
				}

			getContext().getChannel().release(channel);
			result = success_flows;
			}
		else
			result = true;

		return(result);
		}

	@SuppressWarnings("unchecked")
	private void loadFlowCodes()
		{
		flowCodes = new ArrayList();

		int index = 0;
		ModelStore store = (ModelStore)getContext().getFlowModel();
		Sequence rows = store.getControlRoots(getKernel());
		for(int i = 0; i < rows.count(); i++)
			{
			Dictionary2 row = (Dictionary2)rows.get(i);
			// A root goes to the separate list when its control value lacks any of the three
			// options or the flow has top flows; only roots with all three options and no top
			// flows are numbered flow.0, flow.1 and so on for merging.
			if( !SecurityFlags.hasOption1(row.get("control")) || !SecurityFlags.hasOption2(row.get("control")) || !SecurityFlags.hasOption8(row.get("control")) || ( store.getTopFlows((String)row.get("code")).count() != 0 ) )
				flowCodes.add(row.get("code"));
			else
				{
				setValue("flow." + index, row.get("code"));
				index++;
				}
			}

		}

	public SyncAllChannel()
		{
		}

	@Override
	public String getLabel()
		{
		return setFlowName("syncall");
		}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public boolean saveAndReturn()
		{
		boolean result;
		if( !processFlows() )
			result = false;
		else
			{
			Dictionary2 allEntities = new Hashtable();
			Sequence allOrder = new ArrayList();

			ModelStore store = (ModelStore)getContext().getFlowModel();
			String keys[] = new String[]{"namesExceptions", "serverToClient", "clientToServer"};
			int index = 0;
			int index2 = 0;

			// Reads flow.0, flow.1, ... until the first gap, so a missing number ends the merge
			// even if higher numbers exist.
			for(; getValue("flow." + index) != null; index++)
				{
				String flowCode = getValue("flow." + index);
				Dictionary2 properties = new Hashtable();

				Sequence rows = store.getFlowProperties(flowCode);
				for(int i = 0; i < rows.count(); i++)
					{
					Dictionary2 row = (Dictionary2)rows.get(i);
					properties.put(row.get("name"), row.get("value"));
					}

				int j = 0;
				for(int i = 0; properties.get("entity." + i) != null; i++)
					{
					String entityName = (String)properties.get("entity." + i);
					// A known entity is not added again; instead j moves just past its position so
					// the next new entity of this flow lands after it. Example: flow 0 gives A,B,
					// so the order is [A,B]; flow 1 gives B,C, B sets j to 2 and C is inserted
					// there, giving [A,B,C].
					if( allEntities.contains(entityName) )
						j = allOrder.indexOf(entityName) + 1;
					else
						{
						Dictionary2 entity = new Hashtable();
						entity.put("entity", entityName);

						// Per-entity properties carry the entity's index i as suffix, e.g.
						// serverToClient.2, and are copied under the bare key.
						for(int i2 = 0; i2 < keys.length; i2++)
							if( properties.contains(keys[i2] + "." + i) )
								entity.put(keys[i2], properties.get(keys[i2] + "." + i));

						//Load the QueryRules
						QueryRules query = new QueryRules(entityName, properties);
						Dictionary2 conditions = query.toMap();
						String prefix = entityName + ".";
						// Query conditions are stored as values prefixed with the entity name, so
						// two entities with the same condition key don't clash.
						for(Enumeration keysEnum = conditions.keys(); keysEnum.hasMoreElements();)
							{
							String key = (String)keysEnum.nextElement();
							setValue(prefix + key, conditions.get(key));
							}

						// The entity keeps the flow that first introduced it.
						entity.put("flow", flowCode);

						allEntities.put(entityName, entity);
						allOrder.insert(j, entityName);
						j++;
						}
					}

				}

			// Each merged entity is written under its position in allOrder as numbered keys such
			// as entity.0, flow.0 and serverToClient.0, the same numbered shape getPendingEntities
			// reads.
			for(int i = 0; i < allOrder.count(); i++)
				{
				String entityLabel = (String)allOrder.get(i);
				Dictionary2 entity = (Dictionary2)allEntities.get(entityLabel);

				for(Enumeration keysEnum = entity.keys(); keysEnum.hasMoreElements();)
					{
					String keyName = (String)keysEnum.nextElement();
					setValue(keyName + "." + index2, entity.get(keyName));
					}

				index2++;
				}

			// The inherited sync only runs after the separate flows have all succeeded.
			result = super.saveAndReturn();
			}

		return(result);
		}

	@Override
	public boolean hasFormCode()
		{
		return(false);
		}

	@Override
	public boolean loadEntityState()
		{
		// While no flow.0 value exists, each call splits the roots again; once it is set, the
		// numbered values are kept as they are.
		if( getValue("flow.0") == null )
			loadFlowCodes();

		return(super.loadEntityState());
		}
	}
