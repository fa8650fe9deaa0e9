/*
 * Callbacks that a completion item view fires when its row expands or collapses, passing the row
 * position.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.completion;

public interface CompletionItemListener {
	
	public void onItemExpanded(ContainerChartCompletionCtrlItemView view, int position);
	
	public void onItemCollapsed(ContainerChartCompletionCtrlItemView view, int position);
	
}
