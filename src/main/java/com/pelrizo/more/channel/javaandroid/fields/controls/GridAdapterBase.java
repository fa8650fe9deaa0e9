/*
 * Turns sectioned data into the flat positions a grid adapter serves. Every position-based method
 * first finds the section by summing section sizes from the start, then the offset within it. An
 * offset of -1 marks a header row, and the method then calls the matching group or child method.
 * Every lookup walks the sections again, so each call costs time in proportion to the number of
 * sections.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelrizo.more.channel.javaandroid.fields.controls.adapters.ContainerGridAdapter;
import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerGrid_legacy;

/**
 * A grid adapter whose rows come in sections (also called groups). Each section contributes its
 * header row, when hasSectionHeaderView says so, followed by its children, and flat list positions
 * are mapped onto a section and a child offset. For example, sections of 2 and 3 children, both
 * with headers, give the positions H0 c c H1 c c c and a count of 7.
 * <p>
 * Subclasses override either getSectionCount or getGroupCount, and either getSectionHeaderView or
 * getGroupView: each of these pairs defaults to the other name.
 */
public abstract class GridAdapterBase extends ContainerGridAdapter {

	public GridAdapterBase(Context context, int viewType, ContainerGrid_legacy container) {
		super(context, viewType, container);
	}

	public abstract int getChildrenCount(int section);

	public abstract Object getChild(int section, int index);

	public abstract View getChildView(int section, int index, View convertView, ViewGroup parent);

	public abstract boolean isChildSelectable(int section, int index);

	/**
	 * Click on the child at index of the section, reported by the rows' own listeners.
	 */
	public abstract void onItemClick(AdapterView parent, View view, int section, int index, long id);

	public int getSectionCount() {
		return getGroupCount();
	}

	public int getGroupCount() {
		return getSectionCount();
	}

	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		return getGroupView(section, convertView, parent);
	}

	public View getGroupView(int section, View convertView, ViewGroup parent) {
		return getSectionHeaderView(section, convertView, parent);
	}

	/**
	 * The data item of a section's header row; sections carry none unless a subclass gives one.
	 */
	public Object getGroup(int section) {
		return null;
	}

	/**
	 * Header rows are not selectable unless a subclass says so.
	 */
	public boolean isGroupSelectable(int section) {
		return false;
	}

	/**
	 * Every section has a header by default; returning false drops that row and moves the
	 * section's children up by one position.
	 */
	public boolean hasSectionHeaderView(int section) {
		return true;
	}

	public int getSectionHeaderViewTypeCount() {
		return 1;
	}

	/**
	 * The view type of the section's header, in 0..getSectionHeaderViewTypeCount()-1.
	 */
	public int getSectionItemViewType(int section) {
		return 0;
	}

	/**
	 * The view type of a child row; child types follow the header types.
	 */
	public int getChildItemViewType(int section, int index) {
		return 0;
	}

	private int getSectionSize(int section) {
		return (hasSectionHeaderView(section) ? 1 : 0) + getChildrenCount(section);
	}

	/**
	 * The flat position of the section's first row (its header when it has one).
	 */
	public int getSectionStartPosition(int section) {
		// For sections of sizes 3 and 4, section 1 starts at position 3.
		int position = 0;
		for (int i = 0; i < section; i++) {
			position += getSectionSize(i);
		}
		return position;
	}

	/**
	 * The section holding the position; positions past the end belong to the last section.
	 */
	public int getSectionForPosition(int position) {
		// With sizes 3 and 4, position 3 fails 3 < 3 and passes 3 < 7, so it lies in section 1;
		// with no sections the result is -1.
		int count = getSectionCount();
		int start = 0;
		for (int i = 0; i < count; i++) {
			start += getSectionSize(i);
			if (position < start) {
				return i;
			}
		}
		return count - 1;
	}

	/**
	 * The child offset of the position within its section, or -1 for a header row.
	 */
	private int getChildOffset(int position) {
		int section = getSectionForPosition(position);
		// Position 3 with sections of sizes 3 and 4 gives offset 0 in section 1, and with a header
		// that becomes -1, a header row.
		int offset = position - getSectionStartPosition(section);
		return hasSectionHeaderView(section) ? offset - 1 : offset;
	}

	public boolean isSectionHeader(int position) {
		return getChildOffset(position) < 0;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getSectionSize(i);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int section = getSectionForPosition(position);
		int index = getChildOffset(position);
		return index < 0 ? getGroup(section) : getChild(section, index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int index = getChildOffset(position);
		return index < 0 ? getSectionHeaderView(section, convertView, parent)
				: getChildView(section, index, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		// Headers take the types 0 to n-1 and children take n; a subclass that gives child types
		// other than 0 must raise this count too.
		return getSectionHeaderViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		int section = getSectionForPosition(position);
		int index = getChildOffset(position);
		// Child types are shifted past the header types, so for example a single header type makes
		// child type 0 into view type 1.
		return index < 0 ? getSectionItemViewType(section)
				: getSectionHeaderViewTypeCount() + getChildItemViewType(section, index);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because header rows are disabled unless isGroupSelectable says otherwise, so the
		// list must ask isEnabled for each position.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int section = getSectionForPosition(position);
		int index = getChildOffset(position);
		return index < 0 ? isGroupSelectable(section) : isChildSelectable(section, index);
	}
}
