/*
 * Keeps all behaviour of the parent class and only sets the flow name to "createattach".
 */
package com.pelrizo.more.channel.javaandroid.actions;

public class CreateAttach extends
		com.pelrizo.more.channel.attachment.CreateAttach {

	@Override
	public String getLabel() {
		return this.setFlowName("createattach");
	}

}
