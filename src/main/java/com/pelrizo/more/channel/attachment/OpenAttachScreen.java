package com.pelrizo.more.channel.attachment;

import com.pelrizo.more.channel.field.FlowForm;

/**
 * This class represents a screen to open an
 * attachment
 */
public class OpenAttachScreen extends FlowForm {

	@Override
	public String getLabel() {
		// Flow name for this screen is "openattach".
		return setFlowName("openattach");
	}

}
