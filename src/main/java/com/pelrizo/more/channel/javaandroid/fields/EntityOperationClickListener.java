/*
 * Click handler that passes every tap on an entity operation field's text column to that field's
 * fireAction.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class EntityOperationClickListener implements View.OnClickListener {
	
	final EntityOperationField entityOperationField;
	
	EntityOperationClickListener(com.pelrizo.more.channel.javaandroid.fields.EntityOperationField fragment) {
		entityOperationField = fragment;
	}

	@Override
	public void onClick(View v) {
		entityOperationField.fireAction();
	}
}
