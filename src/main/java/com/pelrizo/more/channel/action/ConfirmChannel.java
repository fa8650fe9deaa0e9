/*
 * Shows a confirmation dialog when a message is set and moves the flow to the ok or cancel flow
 * code the user picks. hasFormCode decides whether the prompt appears; showForm clears
 * promptEnabled once a target flow is set, so a later hasFormCode check returns false.
 */
package com.pelrizo.more.channel.action;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.FlowForm;

public class ConfirmChannel extends FlowForm {

	protected boolean promptEnabled = true;

	@Override
	public String getLabel() {
		addRequired("message");
		putOptional("okflowcode", null);
		putOptional("cancelflowcode", null);
		return setFlowName("confirm");
	}

	/**
	 * Prompt message to confirm action.
	 */
	@Override
	public boolean hasFormCode() {
		String message = getValue("message");
		return (message != null) && (message.length() > 0) && promptEnabled;
	}

	/**
	 * Override view to ask user if respective action is to proceed.
	 */
	@Override
	public boolean showForm() {
		// read dialog settings
		String title = getValue("title", translateMessage("mbpm-question"));
		String message = getValue("message");
		String okFlow = getValue("okflowcode");
		// Without an okflowcode, the code of the first flow entry becomes the ok target.
		if (((okFlow == null) || (okFlow.length() == 0)) && (context.getFlowEntries().count() > 0)) okFlow = (String) ((Dictionary2) context.getFlowEntries().get(0)).get("code");
		String cancelFlow = getValue("cancelflowcode");
		// show confirmation dialog
		boolean proceed;
		// If either target is missing, only a message is shown and the choice counts as ok.
		if ((okFlow == null) || (cancelFlow == null)) {
			context.getChannel().dispatchMessage(message, title, getValue("okFlowName"), null);
			proceed = true;
		} else proceed = context.getChannel().confirmWithTypes(message, title, getValue("okFlowName"), getValue("cancelFlowName"), (Object) null);
		// continue with the flow chosen by the user
		if (!proceed) okFlow = cancelFlow;
		if ((okFlow != null) && (okFlow.length() > 0)) {
			promptEnabled = false;
			setStatus(okFlow);
		}
		return super.showForm();
	}
}
