package com.pelrizo.more.channel.javaandroid.fields.controls.expandable;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;

class   ExpandAnimation extends Animation {

    ExpandableFieldRow row;
    View rowView;
    int targetHeight;

    ExpandAnimation(ExpandableFieldRow row, View rowView, int targetHeight) {
        this.row = row;
        this.rowView = rowView;
        this.targetHeight = targetHeight;
    }
  
	 	@Override
	  protected void applyTransformation(float interpolatedTime, Transformation t) {
	      // Every frame before the last sets the full target height, and the last sets
	      // WRAP_CONTENT.
	      rowView.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : targetHeight;

        AdapterView adapterView = row.parentList.getAdapterView();

        // Grows the list by the panel's current height so the expanded row fits.
        adapterView.getLayoutParams().height = adapterView.getHeight() + rowView.getLayoutParams().height;

        rowView.requestLayout();
        rowView.setVisibility(View.VISIBLE);
	  }
	
	  @Override
	  public boolean willChangeBounds() {
	      return true;
	  }
}
