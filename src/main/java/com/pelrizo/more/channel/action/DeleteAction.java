/*
 * Deletes entity records that match the configured filters, or the current entity key when no
 * filter is set and there is input. loadEntityState first asks the user to confirm unless confirm
 * is false, and goes back on refusal. saveAndReturn then deletes, snapshots the matching rows for
 * history beforehand when createHistory is set, and on success sets resultState and sends
 * notifications with state false.
 */
package com.pelrizo.more.channel.action;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Enumeration;

public class DeleteAction extends FlowForm
{
	protected int resultState;

	@Override
	public String getLabel()
	{
		addRequired("entity");
		addOptional("field<N>",false);
		addOptional("type<N>",false);
		addOptional("value<N>",false);
		putOptional("confirm","true");
		return setFlowName("delete");
	}

	@Override
	public boolean saveAndReturn()
	{
		QueryRules rules = newRules();
		// With no filter, the input record's key selects the row to delete.
		if(rules.getFilters().size()==0&&hasInput) rules.addEqual(entityKey,getEntityKeyValue());
		Sequence oldState = null;
		// The rows are read before the delete, since the history entries need them afterwards.
		if(getFlag("createHistory",false)) oldState = getProfiler().findWhere(entity,rules);
		// A negative count means failure: no history entries or notifications are produced then.
		if(getProfiler().deleteWhere(entity,rules)<0) { resultState = ActionState.STATE_ERROR; }
		else
		{
			if(oldState!=null) { for(Enumeration<Dictionary2> it=oldState.elements();it.hasMoreElements();) { Dictionary2 item = it.nextElement(); createHistory((String)item.get(entityKey),item,null,true); }}
			resultState = ActionState.STATE_SUCCESS;
			Dictionary2 changes = new Hashtable(); changes.put("state",false);
			sendNotifications(buildNotifications(),changes);
		}
		return true;
	}

	@Override
	public boolean hasFormCode() { return false; }

	@Override
	public boolean loadEntityState()
	{
		super.loadEntityState();
		if(getFlag("confirm",true)) { if(!context.getChannel().askConfirm(translateMessage("Delete selected item?"),"")) back(); }
		return true;
	}

	@Override
	public boolean isSyncAllowed() { return false; }
}
