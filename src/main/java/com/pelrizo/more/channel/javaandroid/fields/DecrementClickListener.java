/*
 * Minus-button handler: subtracts the owning slider's stepValue from its current value and passes
 * the result to setValue, which clamps it to [offset, maxValue].
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

import com.pelrizo.more.util.java.ValueUtils;

class DecrementClickListener implements View.OnClickListener {
	final SliderField2 owner;
	DecrementClickListener(SliderField2 owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		Object value = owner.getValue();
		owner.setValue(ValueUtils.toInt(value) - owner.stepValue);
	}


}
