/*
 * Keeps a row or header checkbox's image in step with its checked state: every checked change,
 * whether from a click or from setChecked, calls GridField.updateCheckBoxImage.
 */
package com.brarolor.grid;

import android.widget.CheckBox;
import android.widget.CompoundButton;

	class CheckBoxCheckedListener implements CompoundButton.OnCheckedChangeListener {
		final GridField owner;
		final CheckBox checkBox;

	    CheckBoxCheckedListener(GridField owner,CheckBox checkBox) {
	      this.owner = owner;
	      this.checkBox = checkBox;
	    }
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    		owner.updateCheckBoxImage(this.checkBox);
	    }
	  }
