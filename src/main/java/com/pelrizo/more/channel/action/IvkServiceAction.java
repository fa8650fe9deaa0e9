/*
 * Flow step that calls a named connector operation synchronously through ConnectorRegistry. It
 * passes the form values as arguments and keeps the result as the return value.
 */
package com.pelrizo.more.channel.action;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.connector.ConnectorRegistry;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.StringUtils;

public class IvkServiceAction extends FlowForm {

	protected static Object invokeConnector(final String ely, final String f, final Dictionary2 args) {
		return ConnectorRegistry.execute(ely, f, args);
	}

	@Override
	public String getLabel() {

		return setFlowName("ivkservice");

	}

	@Override
	public boolean saveAndReturn() {

		final String ely = getValue("connector");
		final String f = getValue("operation");
		storeFieldsToArgs();

		// When the connector or operation value is empty, no call is made and returnValue stays
		// unchanged.
		if (!StringUtils.isNullOrEmpty(ely) && !StringUtils.isNullOrEmpty(f)) {

			returnValue = invokeConnector(ely, f, formValues);

		}

		return super.saveAndReturn();

	}

}
