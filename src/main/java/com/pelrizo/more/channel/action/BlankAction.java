/*
 * Flow step labelled "blank"; it only turns on allowSyncDefault and otherwise keeps the base form
 * behaviour.
 */
package com.pelrizo.more.channel.action;

import com.pelrizo.more.channel.field.FlowForm;

public class BlankAction extends FlowForm {

	public BlankAction() {
		allowSyncDefault = true;
	}

	@Override
	public String getLabel() {
		return setFlowName("blank");
	}
}
