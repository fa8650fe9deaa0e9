/*
 * Relays a click on an ImageField2's clear button to that field's clearImage method.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
	final ImageField2 owner;
	
	ClearClickListener(ImageField2 owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		owner.clearImage();
	}
	
}
