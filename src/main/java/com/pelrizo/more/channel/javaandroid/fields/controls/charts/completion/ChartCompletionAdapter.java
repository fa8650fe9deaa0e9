/*
 * Builds the rows of a two-level list from group dictionaries keyed by ChartDataKeys, each with a
 * name, values, formatted values, colors and optionally a children sequence. Header rows are
 * ContainerChartCompletionCtrlItemView instances in Header style. They report expand and collapse
 * toggles back here, and the adapter records the state in the group's KEY_EXPANDED entry. It then
 * calls notifyDataSetChanged so the list asks getChildrenCount again, which returns zero for a
 * collapsed group. Taps on a header reach the delegate at level 0 through ChartClickListener, and
 * list item clicks reach it at level 1.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.completion;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.controls.GridAdapterBase;
import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerGrid_legacy;

/**
 * An adapter for {@link ChartCompletionView}.
 * 
 */
public class ChartCompletionAdapter extends GridAdapterBase implements CompletionItemListener {
	/**
	 * Each element must be a Dictionary2 using the ChartDataKeys keys. The list starts empty, so
	 * getGroupCount returns 0 until setGroups is called.
	 */
	protected Sequence groups = new ArrayList();
	/**
	 * Receives onItemAction at level 0 from header clicks and at level 1 from onItemClick. It is
	 * also read by ChartClickListener.
	 */
	protected ChartCompletionDelegate delegate;
	
	/**
	 * Creates a new instance of type {@link ChartCompletionAdapter}.
	 * @param delegate The delegate that receives the user actions.
	 */
	public ChartCompletionAdapter(Context context, int resourceId,
			ContainerGrid_legacy parent, ChartCompletionDelegate delegate) {
		super(context, resourceId, parent);
		
		this.delegate = delegate;
	}
	
	/**
	 * Sets the groups shown by this adapter.
	 * @param groups The groups that contain the data.
	 */
	public void setGroups(Sequence groups) {
		this.groups = groups;
		
		// Invalidated rather than merely changed, because the whole group structure may differ
		// from the previous sequence.
		notifyDataSetInvalidated();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Dictionary2 group = (Dictionary2)groups.get(groupPosition);
		// Only groups that carry a KEY_CHILDREN sequence can be asked for children; the cast
		// expects a Sequence of dictionaries.
		Sequence children = (Sequence)group.get(ChartDataKeys.KEY_CHILDREN);
		
		return children.get(childPosition);
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		Dictionary2 dictionary = (Dictionary2)getChild(groupPosition, childPosition);
		ContainerChartCompletionCtrlItemView view = new ContainerChartCompletionCtrlItemView(parent.getContext());
		
		view.setBackgroundColor(Color.WHITE);
		
		// A recycled view replaces the fresh one. Style, title and data are then reapplied below,
		// because the recycled view may still show another row.
		if(convertView != null) {
			view = (ContainerChartCompletionCtrlItemView)convertView;
		}
		
		view.setItemStyle(ContainerChartCompletionCtrlItemView.Style.Child);
		view.getTitleLabel().setText((String)dictionary.get(ChartDataKeys.name));
		view.setData(
				(Sequence)dictionary.get(ChartDataKeys.KEY_VALUES),
				(Sequence)dictionary.get(ChartDataKeys.KEY_FORMATTED_VALUES),
				(Sequence)dictionary.get(ChartDataKeys.KEY_COLORS)
				);
		// Child rows never offer expansion, since they have no children of their own.
		view.setIsExpandButtonVisible(false);
		
		return view;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int index, int groupPosition, long id) {
		// The group position, not the flat index, is reported, at level 1, and only when the
		// delegate enables that level.
		if(delegate.isItemActionEnabled(1)) {
			delegate.onItemAction(groupPosition, 1);
		}
	}

	@Override
	public void onItemExpanded(ContainerChartCompletionCtrlItemView chartCompletionCtrlItemView, int groupPosition) {
		Dictionary2 group = (Dictionary2)this.getGroup(groupPosition);
		
		// The expanded flag lives in the group dictionary rather than in the view, so it survives
		// view recycling and is read back by getChildrenCount.
		group.put(ChartDataKeys.KEY_EXPANDED, true);
		
		notifyDataSetChanged();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.count();
	}

	@Override
	public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
		Dictionary2 dictionary = (Dictionary2)getGroup(groupPosition);
		ContainerChartCompletionCtrlItemView view = new ContainerChartCompletionCtrlItemView(parent.getContext());
		
		view.setBackgroundColor(Color.WHITE);
		// Lets the header's expand toggle call onItemExpanded or onItemCollapsed on this adapter.
		view.setDelegate(this);
		
		if(convertView != null) {
			view = (ContainerChartCompletionCtrlItemView)convertView;
		}
		
		view.setItemStyle(ContainerChartCompletionCtrlItemView.Style.Header);
		view.getTitleLabel().setText((String)dictionary.get(ChartDataKeys.name));
		view.setData(
				(Sequence)dictionary.get(ChartDataKeys.KEY_VALUES),
				(Sequence)dictionary.get(ChartDataKeys.KEY_FORMATTED_VALUES),
				(Sequence)dictionary.get(ChartDataKeys.KEY_COLORS)
				);
		// The position is passed back by the expand and collapse callbacks to find the group to
		// update.
		view.setPosition(groupPosition);
		
		Sequence children = (Sequence)dictionary.get(ChartDataKeys.KEY_CHILDREN);
		
		view.setIsExpandButtonVisible(children.count() > 0);
		
		if(children.count() > 0) {
			// True while the group shows no children, that is while it is collapsed. The next
			// toggle then asks for expansion.
			boolean expandMode = getChildrenCount(groupPosition) == 0;
			
			view.setExpandButtonMode(expandMode);
		}
		
		// A new listener per call binds the current groupPosition, so a recycled header reports
		// the right group.
		view.setOnClickListener(new ChartClickListener(this, groupPosition));
		
		return view;
	}

	/**
	 * Returns the number of visible children of the group: zero while it is collapsed.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		Dictionary2 dictionary = (Dictionary2)groups.get(groupPosition);
		int c = 0;

		// Example: a group with three children reports 0 while KEY_EXPANDED is false and 3 once it
		// is true. A group without KEY_CHILDREN reports 0.
		if (dictionary.contains(ChartDataKeys.KEY_CHILDREN)
				&& !dictionary.get(ChartDataKeys.KEY_EXPANDED).equals(false)) {
			Sequence children = (Sequence) dictionary.get(ChartDataKeys.KEY_CHILDREN);
			
			c = children.count();
		}
		
		return c;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Only headers are selectable; child rows only display values.
		return false;
	}

	@Override
	public boolean isGroupSelectable(int groupPosition) {
		return true;
	}

	@Override
	public void onItemCollapsed(ContainerChartCompletionCtrlItemView chartCompletionCtrlItemView, int groupPosition) {
		Dictionary2 group = (Dictionary2)this.getGroup(groupPosition);
		
		// Clears the flag set by onItemExpanded, so getChildrenCount drops to 0 after the refresh.
		group.put(ChartDataKeys.KEY_EXPANDED, false);
		
		notifyDataSetChanged();
	}
}
