/*
 * Toggles an ExpandableFieldRow's details panel on each click. It swaps the icon, calls collapse
 * or expand based on the row's current expanded flag, and then flips that flag. It also sets
 * detailsLoaded, which stops later refreshes from rebuilding the panel.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.expandable;

import android.view.View;

import com.pelrizo.more.channel.javaandroid.DrawableIds;

class   ToggleClickListener implements View.OnClickListener {
    final ExpandableFieldRow row;

    ToggleClickListener(ExpandableFieldRow row) {
        this.row = row;
    }

    @Override
    public void onClick(View v) {
      // After the first click, refreshRow no longer rebuilds the panel.
      row.detailsLoaded = true;
      if(row.expanded) {
        row.expandIcon.setBackgroundResource(DrawableIds.menuicon_expand);
        row.collapse(row.detailsContainer);
      } else {
        row.expandIcon.setBackgroundResource(DrawableIds.menuicon_expanded);
        row.expand(row.detailsContainer);
      }

      row.expanded = !row.expanded;
    }
}
