/*
 * Reveals a details panel by giving it its measured height, growing the surrounding adapter view
 * by that height and making the panel visible. The list height is read once, on the first frame,
 * so the growth is added to the same base each time.
 */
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
    int listStartHeight = -1;

    ExpandAnimation(ExpandableFieldRow row, View rowView, int targetHeight) {
        this.row = row;
        this.rowView = rowView;
        this.targetHeight = targetHeight;
    }
  
	 	@Override
	  protected void applyTransformation(float interpolatedTime, Transformation t) {
	      // On the final frame the panel switches to WRAP_CONTENT so later content changes can
	      // resize it. Earlier frames keep the fixed height measured before the animation.
	      rowView.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : targetHeight;

        AdapterView adapterView = row.parentList.getAdapterView();

        // Grows the list from its starting height by the panel's target height so the expanded row fits.
        if (listStartHeight < 0) listStartHeight = adapterView.getHeight();
        adapterView.getLayoutParams().height = listStartHeight + targetHeight;

        rowView.requestLayout();
        rowView.setVisibility(View.VISIBLE);
	  }
	
	  @Override
	  public boolean willChangeBounds() {
	      return true;
	  }
}
