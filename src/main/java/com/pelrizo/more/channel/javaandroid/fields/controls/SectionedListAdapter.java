package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A ListAdapter whose flat positions map onto sections and rows. SectionedListLayout uses
 * getPositionInSection of 0 to find a section's first row and getSectionRowCount - 1 to find its
 * last.
 */
public interface SectionedListAdapter extends AdapterView.OnItemClickListener, ListAdapter {

	/**
	 * Section indexes become string keys in SectionedListLayout, so the mapping from a position to
	 * its section must stay stable throughout a layout pass.
	 */
	public abstract int getSectionCount();
	
	/**
	 * Get the number of rows in the given section.
	 */
	public int getSectionRowCount(int section);

	/**
	 * Return the number of rows above the row.
	 */
	public int getRowOffset(int section, int row);

	/**
	 * Get the row item for the given section and row indexes.
	 */
	public Object getRowItem(int section, int row);

	/**
	 * Is the row at the given section and row indexes enabled?
	 */
	public boolean isRowEnabled(int section, int row);

	/**
	 * Get the number of different row view types.
	 */
	public int getRowViewTypeCount();

	/**
	 * @return Get the number of unique section header types.
	 */
	public int getSectionHeaderViewTypeCount();

	/**
	 * @return Is the given position a section header?
	 */
	public boolean isSectionHeader(int position);

	/**
	 * Get the type of section header for the given position.
	 */
	public int getSectionViewType(int position);

	/**
	 * Get the section index of the given position.
	 */
	public int getSectionForPosition(int position);

	/**
	 * Get the row of the given position within its section.
	 */
	public int getPositionInSection(int position);

	/**
	 * Get position of given section.
	 */
	public int getSectionOffset(int section);

	/**
	 * Get section header view to display at the top of the given section.
	 * <p>
	 * The ViewType of the header view must be in the range
	 * [0..(getSectionHeaderViewTypeCount()-1)].
	 *
	 * @param section
	 *            ID of the section for which header view is requested.
	 * @param convertView
	 *            View to be recycled (may be null).
	 * @param parent
	 *            Parent view group.
	 */
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/**
	 * Get section item view to display at the given section and row indexes.
	 * <p>
	 * The ViewType of the row view must be in the range
	 * [0..(getRowViewTypeCount()-1)].
	 *
	 * @param section
	 *            ID of the section for which row view is requested.
	 * @param row
	 *            ID of the row for which row view is requested.
	 * @param convertView
	 *            View to be recycled (may be null).
	 * @param parent
	 *            Parent view group.
	 */
	public View getRowView(int section, int row, View convertView, ViewGroup parent);

	/**
	 * Get the data item of the given section's header.
	 */
	public Object getSectionHeaderItem(int section);

	/**
	 * Click callback that receives section and row indexes instead of a flat position.
	 */
	public void onSectionItemClick(AdapterView<?> parent, View view,
			int section, int row, long id);

	/***
	 * Indicates if a certain section has an exclusive header view associated that should appear above items in that section. 
	 */
	public boolean hasSectionHeader(int section);

	
}
