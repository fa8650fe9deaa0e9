package com.pelrizo.more.channel.javaandroid.fields;

public class EntityCountField extends EntityOperationField {

	@Override
	public String getLabel() {
		return super.resolveKey("entityCount");
	}

	@Override
	public void onCreate2() {
		// Set before the base setup, which then picks the "int" format for counts.
		putValue("group.operation.0", "count");
		super.onCreate2();
	}
}
