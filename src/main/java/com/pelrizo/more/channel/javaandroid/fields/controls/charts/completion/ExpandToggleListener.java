/*
 * Links a compound button's checked state to a completion item view. A check reports expansion to
 * the item's delegate and an uncheck reports collapse, each with the item's position.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.completion;

import android.widget.CompoundButton;

class ExpandToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final ContainerChartCompletionCtrlItemView itemView;
	
	ExpandToggleListener(ContainerChartCompletionCtrlItemView itemView) {
		this.itemView = itemView;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The expand button mode is set to the opposite of the checked state.
		itemView.setExpandButtonMode(!isChecked);
		if (isChecked) {
			itemView.delegate.onItemExpanded(itemView, itemView.position);
		} else {
			itemView.delegate.onItemCollapsed(itemView, itemView.position);
		}	
	}
	
}
