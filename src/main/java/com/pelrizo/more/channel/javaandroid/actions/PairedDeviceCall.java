/*
 * Forwards a flow call to a paired device. Form fields are stored as arguments, flow and flowType
 * are added, and formValues is serialized and sent as a "Flow" message through WearGateway.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.serialization.Serializer;
import com.pelrizo.more.util.wear.WearGateway;

public class PairedDeviceCall extends FlowForm {
	@Override
	public String getLabel() {
		return this.setFlowName("callPairedDevice");
	}

	@Override
	public boolean saveAndReturn() {
		this.storeFieldsToArgs();
		this.formValues.put("flow", this.getValue("flow"));
		this.formValues.put("flowType", this.getValue("flowType"));
		// Unless async is set, the call waits for the reply and deserializes it into returnValue.
		// The async send carries the current UTC time in milliseconds and leaves returnValue
		// unchanged.
		if (!this.getFlag("async")) {
			this.returnValue = Deserializer
					.deserialize(WearGateway.sendDataSyncDefault("Flow",
							this.getDestinationChannel(),
							Serializer.serialize(this.formValues)));
		} else {
			WearGateway.sendDataAsync("Flow", this.getDestinationChannel(),
					Serializer.serialize(this.formValues),
					DateTime.utcNow().totalMilliseconds());
		}
		return super.saveAndReturn();
	}

	
	/**
	 * Defaults to "ChannelWear" when the flow value destinationChannel is absent.
	 */
	protected String getDestinationChannel() {
		return (String) this.getFlowValue("destinationChannel", "ChannelWear");
	}
}
