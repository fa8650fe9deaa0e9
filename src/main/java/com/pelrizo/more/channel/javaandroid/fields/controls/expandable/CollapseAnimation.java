/*
 * Hides an expanded details panel by shrinking the surrounding adapter view by the panel's
 * starting height and marking the panel GONE. The list height is captured on the first frame and
 * reused on later frames, so the panel height is subtracted from the same base each time.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.expandable;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;

class   CollapseAnimation extends Animation {

    ExpandableFieldRow row;
    int startHeight;
    View rowView;
    private int listStartHeight = -1;

    CollapseAnimation(ExpandableFieldRow row, int startHeight, View rowView) {
        this.row = row;
        this.startHeight = startHeight;
        this.rowView = rowView;
    }
  
  	@Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        AdapterView adapterView = row.parentList.getAdapterView();

        if (listStartHeight < 0) {
            listStartHeight = adapterView.getHeight();
        }
        adapterView.getLayoutParams().height = listStartHeight - startHeight;

        rowView.requestLayout();
        rowView.setVisibility(View.GONE);
  }

  @Override
  public boolean willChangeBounds() {
      return true;
  }
}
