/*
 * Turns a checkbox click into selection changes on the owning GridField. A row checkbox acts on
 * its own row values. The header checkbox is built with null values, so it acts on every item in
 * the owner's value Sequence.
 */
package com.brarolor.grid;

import android.view.View;
import android.widget.CheckBox;

import com.pelrizo.java.util.ArrayList;

class CheckBoxClickListener implements View.OnClickListener {
	  final GridField owner;
	  final com.pelrizo.java.util.Dictionary2 rowValues;

	  CheckBoxClickListener(GridField owner, com.pelrizo.java.util.Dictionary2 rowValues) {
		  this.owner = owner;
		  this.rowValues = rowValues;
	  }
	  @Override
	  public void onClick(View v) {
		  boolean checked = ((CheckBox) v).isChecked();
          // Mark all or unmark all fields
          com.pelrizo.java.util.Sequence markedItems = new ArrayList();
          
          if (rowValues != null) {
              markedItems.add(rowValues);
          } else {
          	if(owner.getValue() != null)
          	{
              markedItems = (com.pelrizo.java.util.Sequence)owner.getValue();
          	}
          }
          
          // Each item is deselected and then selected again only if the box is now checked; a null
          // owner value leaves the list empty, so nothing happens.
          for (int j=0;j<markedItems.count();j++) {
        	  owner.deselectItem((com.pelrizo.java.util.Dictionary2)markedItems.get(j));
              if (checked) {
            	  owner.selectItem((com.pelrizo.java.util.Dictionary2)markedItems.get(j));
              }
          }
        }
	    
	  }
