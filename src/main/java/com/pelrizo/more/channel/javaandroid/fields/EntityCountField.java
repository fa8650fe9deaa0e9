/*
 * Entity operation field preset to count; the operation is stored before the parent's setup reads
 * it.
 */
package com.pelrizo.more.channel.javaandroid.fields;

public class EntityCountField extends EntityOperationField {

	@Override
	public String getLabel() {
		return super.resolveKey("entityCount");
	}

	@Override
	public void onBeforeCreate() {
		putValue("group.operation.0", "count");
		super.onBeforeCreate();
	}
}
