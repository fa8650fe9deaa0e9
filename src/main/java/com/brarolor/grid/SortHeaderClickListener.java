/*
 * Handles a click on a sortable header cell by passing its sort parameters and text view to
 * GridField.updateSortIcon, which redraws the arrow and resorts by that column.
 */
package com.brarolor.grid;

import android.view.View;
import android.widget.TextView;

class SortHeaderClickListener implements View.OnClickListener {
	    final GridField owner;
	    final com.pelrizo.java.util.Dictionary2 sortParams;
	    final TextView headerView;
	    
	    SortHeaderClickListener(GridField owner, com.pelrizo.java.util.Dictionary2 sortParams, TextView headerView) {
	      this.owner = owner;
	      this.sortParams = sortParams;
	      this.headerView = headerView;
	    }
	    @Override
	    public void onClick(View v) {
	      owner.updateSortIcon(sortParams,headerView);
	    }
	  }
