/*
 * Renders a list as a table: an optional header of column labels above one row per item, with each
 * row built from cached per-index cell fields. Header and rows apply the same column rules, so
 * labels line up with cells. Header clicks toggle the sort order and rebuild the header, and a
 * configuration change rebuilds both the header and the rows.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.model.ConnectorCapabilities;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.rules.OrderList;

public class TableField extends SectionedListBase
{
	private int verticalPadding;
	/**
	 * Gap around each cell, set to 5 dp in create; rows apply it on the left and right, the header
	 * on all four sides.
	 */
	private int cellMargin;
	private View headerView;
	/**
	 * Maps a row index to that row's cell fields, so each position builds its cells only once;
	 * emptied on detach, before create and on reset.
	 */
	private Dictionary2 rowCache;
	/**
	 * Room kept at the end of the header for the row edit and delete actions. Rows here draw no
	 * action icons, so it stays 0 and the header keeps lining up with the cells.
	 */
	protected int rowActionWidth;
	
	public TableField()
	{
	}
	
	/**
	 * Replaces the header: the old one is removed from its parent and the new one is inserted at
	 * the body view's index, which puts it directly above the rows. showHeader defaults to true.
	 */
	private void refreshHeader()
	{
		// show header only if is requested
		if (ValueUtils.toBoolean(getRawProperty("showHeader"), true))
		{
			if (headerView != null && headerView.getParent() != null)
			{
				((ViewGroup)headerView.getParent()).removeView(headerView);
			}
			headerView = buildColumns();

			// add the header before the rows view
			getContainer().addView(headerView, getContainer().indexOfChild((View)getBodyView()));
		}
    }
	
	@Override
	public void detach()
	{
		super.detach();
		rowCache = new Hashtable();
	}
	
	@Override
	public String getDisplayName()
	{
		return resolveKey("0000000135");
	}

	@Override
	public void onBeforeCreate()
	{
		super.onBeforeCreate();
		rowCache = new Hashtable();
		separatorColor = getColorAttribute("separatorColor", 0xFFCCCCCC);
    }

	/**
	 * A row can be edited when update (4) is granted; the editor opens on tap.
	 */
	protected boolean hasEditAction()
	{
		return hasPermission(4);
	}

	/**
	 * A row can be deleted when delete (8) is granted; the editor then offers Delete.
	 */
	protected boolean hasDeleteAction()
	{
		return hasPermission(8);
	}

	@Override
	public void reset()
	{
		rowCache = new Hashtable();
		super.reset();
	}
	
	/**
	 * Builds a vertical group holding one line of labels, plus a 2 dp bottom line once at least
	 * one label exists.
	 */
	@SuppressWarnings("deprecation")
	protected View buildColumns()
	{
		boolean sortable = isSortable();
		boolean useWeight = isWideScreen();
		// maxColumns defaults to unlimited on wide screens and to 3 otherwise. createItemView uses
		// the same rule, so header labels line up with row cells.
		int maxColumn = ValueUtils.toInt(resolveField("maxColumns", useWeight ? Integer.MAX_VALUE : 3));

		// Maps each ordered attribute to its direction, so each column can pick its sort
		// indicator.
		Dictionary2 orderTable = new Hashtable();
		OrderList orderList = getFilter().getOrders();
		for (int i = 0; i < orderList.getCount(); i++)
		{
			orderTable.put(orderList.get(i).getAttribute(), orderList.get(i).getDirection());
		}
		
		LinearLayout columns = new LinearLayout(getContext());
		columns.setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout groupColumns = new LinearLayout(getContext());
		groupColumns.setOrientation(LinearLayout.VERTICAL);
		groupColumns.addView(columns);
		
		int columnCount = 0;
		for (int index = 0; index < getColumnFields().count(); index++)
		{
		    FieldControl field = (FieldControl)getColumnFields().get(index);
		    boolean isOptional = "optional".equals(field.getProperty("listMode"));
		    
		    // Example: on a narrow screen, five columns with the second optional and the fourth
		    // marked emphasis give labels for columns one, three and five.
		    if (!useWeight && isOptional)
		        continue;
		    
		    // Emphasis fields get no header label, because rows place them on their own full-width
		    // line above the columns.
		    if (ValueUtils.toBoolean(field.getRawProperty("emphasis")))
		        continue;
		    
		    if (columns.getChildCount() > 0)
		    {
		        // add a separator between columns
		        View left = new View(getContext());

		        left.setBackgroundColor(getContext().getResources().getColor(ColorIds.splash_screen_background_end));
		        columns.addView(left, UiHelper.dpToPxInt(1, getContext()), LinearLayout.LayoutParams.MATCH_PARENT);
		    }

		    ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		    LinearLayout.LayoutParams columnLayoutParams = (LinearLayout.LayoutParams)layoutParams;
		    columnLayoutParams.leftMargin = cellMargin;
		    columnLayoutParams.topMargin = cellMargin;
		    columnLayoutParams.rightMargin = cellMargin;
		    columnLayoutParams.bottomMargin = cellMargin;

		    // -1 means no fixed width, so the column shares space by its integer sizeX weight over
		    // a zero base width.
		    int columnWidth = getColumnWidth(field);
		    if (columnWidth == -1)
		        columnLayoutParams.weight = ValueUtils.toInt(field.getProperty("sizeX"));
		    else
		        columnLayoutParams.width = columnWidth;
		    
		    // When a copy of the field has a computed value, that value is used as the header view
		    // instead of a text label.
		    Object columnContainer = field.copy().getComputedValue();

		    if (columnContainer == null)
		    {
		        columnContainer = new TextView(getContext());

		        if (field.getLabelStyle() != 5)
		        {
		            ((TextView)columnContainer).setText(field.getName());
		            ((TextView)columnContainer).setTextColor(field.getColorAttribute("labelColor", ColorUtils.parseColor("#7E7E7E")));
		            ((TextView)columnContainer).setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getDimension("labelFontSize", this.getDimension("labelTextSize", fontSize)));
		            ((TextView)columnContainer).setSingleLine(true);
		        }
		    }

		    // Only text-view headers with a non-empty codeField become sort buttons; a custom
		    // header view never does.
		    if (sortable && columnContainer instanceof TextView)
		    {
		        String columnField = field.getProperty("codeField");
		        if (!StringUtils.isNullOrEmpty(columnField))
		        {
		            ((View)columnContainer).setOnClickListener(new SortClickListener(this, columnField));
		            if (orderTable.get(columnField) != null)
		            {
    		            // Direction 0 shows the ascending indicator and any other direction shows
    		            // the descending one; unsorted columns show neither.
    		            if (orderTable.get(columnField).equals(0))
    		            {
    		            	((TextView)columnContainer).setCompoundDrawablesWithIntrinsicBounds(null, null, context2.getResources().getDrawable(DrawableIds.sortable_column_indicator_ascending), null);
    		            }
    		            else
    		            {
    		            	((TextView)columnContainer).setCompoundDrawablesWithIntrinsicBounds(null, null, context2.getResources().getDrawable(DrawableIds.sortable_column_indicator_descending), null);
    		            }
		            }
		        }
		    }
		    columns.addView((View)columnContainer, layoutParams);
		    
		    columnCount++;
		    // Only labels that are actually added count toward the cap, so skipped optional and
		    // emphasis columns leave room for later ones.
		    if (columnCount == maxColumn)
		        break;
		}
		
		if (columns.getChildCount() > 0)
		{
			if (hasEditAction() || hasDeleteAction())
			{
				columns.addView(new View(getContext()), rowActionWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			}
			
			// add the bottom line for the columns
			View bottomLine = new View(getContext());
			bottomLine.setBackgroundColor(getContext().getResources().getColor(ColorIds.splash_screen_background_end));
			groupColumns.addView(bottomLine, LinearLayout.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(2, getContext()));
		}
		
		return groupColumns;
	}
	
	/**
	 * Wide means not compact, or compact but in landscape; wide screens show optional columns and
	 * lift the default column cap.
	 */
	protected boolean isWideScreen()
	{
	    return !isCompact() 
	           || getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * Editable tables are never sortable. Otherwise the sortable setting wins, defaulting to true
	 * only when neither the readPage property nor the page value under the id plus ".readPage" is
	 * set.
	 */
	protected boolean isSortable()
	{
		if (isEditable()) return false;
		
		// sortable by default when no read page is set
		boolean defaultValue = StringUtils.isNullOrEmpty(getStringPropertyOr("readPage", getPage().getValue(getId() + ".readPage")));
		
		return ValueUtils.toBoolean(resolveField("sortable", defaultValue));
	}
	
	@Override
	protected View createItemView(int index, Dictionary2 event, Dictionary2 params)
	{
		// Cells for an index are built once, one per column field, in order.
		if (!rowCache.contains(index))
		{
			Sequence fields = new ArrayList();
			rowCache.put(index, fields);
			
			for (int i = 0; i < getColumnFields().count(); i++)
			{
				fields.add(((FieldControl) getColumnFields().get(i)).instantiateChild(2, params));
			}
			
		}

		Sequence fields = (Sequence)rowCache.get(index);
		boolean useWeight = isWideScreen();
		int maxColumn = ValueUtils.toInt(resolveField("maxColumns", useWeight ? Integer.MAX_VALUE : 3));
		int columnCount = 0;
		
		// New containers are built on every render; only the cell views are reused.
		LinearLayout field = new LinearLayout(getContext());
		field.setOrientation(LinearLayout.VERTICAL);
		field.setPadding(0, verticalPadding, 0, verticalPadding);
		
		LinearLayout columns = new LinearLayout(getContext());
		columns.setGravity(Gravity.CENTER_VERTICAL);
		field.addView(columns);
		
		for(int i = 0; i < fields.count(); i++)
		{
		    FieldControl rowCell = (FieldControl)fields.get(i);
		    boolean isOptional = "optional".equals(rowCell.getProperty("listMode"));
		    
		    if (!useWeight && isOptional)
		        continue;
		    
			// The cell's value is the item entry under the cell's codeField, or under its id when
			// codeField is absent.
			rowCell.setValue(event.get(rowCell.getStringPropertyOr("codeField", rowCell.getId())));

			View cell = (View)rowCell.getBodyView();
			// A reused cell may still sit in the row from the last render, and a view can have
			// only one parent, so it is detached first.
			if (cell.getParent() != null)
			{
				((ViewGroup)cell.getParent()).removeView(cell);
			}

			LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			columnLayoutParams.leftMargin = cellMargin;
			columnLayoutParams.rightMargin = cellMargin;

			// Emphasis cells span the full width above the columns, in bold when they are text
			// views. Each one is inserted at index 0, so with two such cells the later one ends up
			// on top.
			if (ValueUtils.toBoolean(rowCell.getRawProperty("emphasis")))
			{
				columnLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				
				if (cell instanceof TextView)
					((TextView) cell).setTypeface(null, Typeface.BOLD);

				field.addView(cell, 0, columnLayoutParams);
				continue;
			}

			int columnWidth = getColumnWidth(rowCell);
			if (columnWidth == -1)
				columnLayoutParams.weight = ValueUtils.toInt(rowCell.getProperty("sizeX"));
			else
			    columnLayoutParams.width = columnWidth;
			
			columns.addView(cell, columnLayoutParams);
			
			// Emphasis cells and skipped optional cells do not count toward the cap.
			columnCount++;
			if (columnCount == maxColumn)
				break;
		}

		return field;
	}
	
	/**
	 * Orientation feeds isWideScreen, so the header is rebuilt and the current value is passed
	 * back through onRowsLoaded, reusing the cached cells.
	 */
	@Override
	protected void onConfigChanged(Configuration newConfig)
	{
		super.onConfigChanged(newConfig);
		refreshHeader();
		
		// recreate the rows
		onRowsLoaded((Sequence)getValue());
	}
	
	/**
	 * Returns fixed widths for time, date, date-time and capability cells, content width for color
	 * indicators, and -1 otherwise to request a weighted width. The first match wins, and because
	 * -1 equals MATCH_PARENT, that width cannot be returned as a fixed one.
	 */
	protected int getColumnWidth(FieldControl rowCell)
	{
	    if (rowCell instanceof TimeField)
            return UiHelper.dpToPxInt(40, getContext());
	    if (rowCell instanceof DateField)
	        return UiHelper.dpToPxInt(80, getContext());
	    if (rowCell instanceof DateTimeField)
	        return UiHelper.dpToPxInt(120, getContext());
        if (rowCell instanceof ColorIndicatorField)
            return LinearLayout.LayoutParams.WRAP_CONTENT;
        if (rowCell instanceof ConnectorCapabilities)
            return UiHelper.dpToPxInt(36, getContext());
        
        // request dynamic width
        return -1;
	}
	
	@Override
    public void create()
	{
		super.create();
		// The paddings are set before refreshHeader because the header's margins read cellMargin.
		this.verticalPadding = UiHelper.dpToPxInt(10, getContext());
		this.cellMargin = UiHelper.dpToPxInt(5, getContext());
		refreshHeader();
	}
	
	@Override
	protected void toggleOrder(String codeField)
	{
		super.toggleOrder(codeField);
		refreshHeader();
	}
	
}
