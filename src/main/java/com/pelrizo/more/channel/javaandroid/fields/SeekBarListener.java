package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final SliderField2 owner;
	SeekBarListener(SliderField2 owner){
		this.owner = owner;
	}
	
	/**
	 * Clamps progress to [offset, maxValue]. User drags are snapped down to a multiple of
	 * stepValue. For example, step 5 and progress 37 give floor(37 / 5) * 5 = 35.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int value = Math.min(owner.maxValue, Math.max(owner.offset, progress ) );
		owner.setValue(fromUser?(float) (Math.floor(value / owner.stepValue) * owner.stepValue):(float) value);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
