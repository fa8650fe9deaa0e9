/*
 * Forwards a click on a data row to GridField.onSelect with the values of the row it was built
 * for.
 */
package com.brarolor.grid;

import android.view.View;

class RowClickListener implements View.OnClickListener {
	  	final GridField owner;
	    final com.pelrizo.java.util.Dictionary2 rowValues;

	    RowClickListener(GridField owner, com.pelrizo.java.util.Dictionary2 rowValues) {
	      this.owner = owner;
	      this.rowValues = rowValues;
	    }
	    @Override
	    public void onClick(View v) {
	      owner.onSelect(rowValues);
	    }
	  }
