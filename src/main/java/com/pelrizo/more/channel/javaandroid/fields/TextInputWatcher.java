package com.pelrizo.more.channel.javaandroid.fields;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the seek bar in step with the number box: each change moves the cursor to the end and sets
 * the bar's progress to the typed number capped at maxValue, or to progressToValue(0) when the box
 * is emptied. The bar change then reaches setValue through SeekBarListener, which clamps and
 * writes the text back.
 */
class TextInputWatcher implements TextWatcher{
	final SliderField2 owner;
	final EditText editText;
	TextInputWatcher(SliderField2 owner, EditText editText){
		this.owner = owner;
		this.editText = editText;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (owner.seekBar != null){
        	// setValue replaces the whole text, so the cursor is put back at the end for further
        	// typing.
        	editText.setSelection(s.length());
	        if ( s.length() > 0 ){
	        	// Starts at maxValue, so the comparison below always yields maxValue and any parse
	        	// failure sends the bar to the top.
	        	int pretemp = owner.maxValue;
	        	int temp;
	        	try{
	        		// The progress is the value itself (the bar runs 0..maxValue), so the typed
	        		// number is only capped at maxValue. With minValue 10, typing 15 gives progress 15.
	        		temp = Integer.parseInt(s.toString());
	        	}catch(NumberFormatException nfe){
	        		owner.seekBar.setProgress(pretemp >= owner.maxValue ? owner.maxValue:pretemp);
	        		return;
	        	} catch(Throwable t){
	        		owner.seekBar.setProgress(pretemp >= owner.maxValue ? owner.maxValue:pretemp);
	        		throw t;
	        	}
	        	owner.seekBar.setProgress(temp >= owner.maxValue ? owner.maxValue:temp);
	        }
	        else
	        	owner.seekBar.setProgress(owner.progressToValue(0));
        }
		
    }
}
