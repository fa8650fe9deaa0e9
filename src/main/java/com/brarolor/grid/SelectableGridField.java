/*
 * GridField variant with its own label key that reports itself as selectable and never editable.
 */
package com.brarolor.grid;

public class SelectableGridField extends GridField {
	
	@Override
	public String getLabel() {
		return this.resolveKey("0000000136");
	}

	public boolean isSelectable() {
		return true;	
	}

	@Override
	public boolean isEditable() {
		return false;	
	}
}
