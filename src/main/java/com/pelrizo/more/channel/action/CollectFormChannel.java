package com.pelrizo.more.channel.action;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.FlowForm;

public class CollectFormChannel extends FlowForm {

	public CollectFormChannel() {
		mode = 0;
	}

	@Override
	public String getLabel() {
		return setFlowName("collectfrm");
	}

	@Override
	public boolean saveAndReturn() {
		// gather and supply field values into instance variables
		storeFieldsToArgs();
		// set default return to argument hash table
		returnValue = formValues;
		// build and send notifications
		sendNotifications(buildNotifications(), (Dictionary2) null);
		return super.saveAndReturn();
	}
}
