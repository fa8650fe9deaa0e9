/*
 * Shows a list field's rows as a scrollable table. onInit builds the TableLayout, and setValue
 * takes the row Sequence, applies any pending initial selection and calls populateRows.
 * populateRows rebuilds the header and one data row per entry. Each visible column cell is a
 * fresh, non-interactive field control created from the column field's properties. When
 * isMultiSelect() holds, each row gets a checkbox registered in checkBoxesByCode under the row's
 * "code", so selectItem and deselectItem can tick or untick it. Header clicks change the sort
 * order and reload in the background.
 */
package com.brarolor.grid;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brarolor.resources.DrawableResources;
import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.ActionField;
import com.pelrizo.more.channel.javaandroid.fields.AttachmentField;
import com.pelrizo.more.channel.javaandroid.fields.RefField;
import com.pelrizo.more.channel.javaandroid.fields.controls.AutoFitTextView;
import com.pelrizo.more.channel.javaandroid.fields.legacy.SearchableListField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.rules.Order;

import java.util.Arrays;
import java.util.List;

/**
 * Renders list rows as a TableLayout: an optional header row, one data row per entry, and a
 * trailing checkbox cell when isMultiSelect() holds. Rows are matched to selection by their "code"
 * entry.
 */
public class GridField extends SearchableListField {

	/**
	 * Codes from the selectedItems property, collected in onBeforeCreate and applied by the next
	 * setValue with a Sequence, which then empties it; fill clears it on back navigation.
	 */
	protected com.pelrizo.java.util.Sequence selectedCodes = new ArrayList();
	protected TableLayout table;
	
	/**
	 * Row checkbox per row "code"; populateRows replaces it with a new map so only checkboxes of
	 * the current table are reached.
	 */
	private com.pelrizo.java.util.Dictionary2 checkBoxesByCode = new Hashtable();
	
	private LinearLayout emptyView;
	
	/**
	 * Set in onInit: the stripe color for alternate rows, 10dp cell padding and a 100dp minimum
	 * column width, both in pixels.
	 */
	protected int stripeColor,cellPadding,columnWidth;
	
	/**
	 * How many leading entries of fields are drawn as columns, set by computeVisibleColumns.
	 */
	protected int visibleColumnCount;

	@Override
	protected void onConfigChanged(Configuration newConfig) {
		super.onConfigChanged(newConfig);
		// Recompute and reload only when attached to a page, since the orientation decides the
		// column limit.
		if (getPage() != null) {
			this.computeVisibleColumns();
			this.refreshInBackground();
		}
	}

	private void computeVisibleColumns() {
        // When DeviceUtils reports orientation 1, the maxColumns property (default 3) limits the
        // columns; otherwise there is no limit. The result is then capped at fields.count(), so
        // maxColumns 5 with 4 fields gives 4.
        if (DeviceUtils.getOrientation(getContext()) == 1) {
            this.visibleColumnCount = ValueUtils.toInt(this.resolveField("maxColumns", 3));
        } else {
            this.visibleColumnCount = Integer.MAX_VALUE;
        }
        this.visibleColumnCount = Math.min(this.visibleColumnCount, this.fields.count());
	}

    @Override
    public LinearLayout.LayoutParams createLayoutParams(FormField field) {
        LinearLayout.LayoutParams params;
        // Action fields get 80dp plus a 10dp left margin, attachments 64dp and reference fields
        // 100dp; any other field wraps its content. Every cell fills the row height.
        if (field instanceof ActionField) {
            params = new LinearLayout.LayoutParams(UiHelper.dpToPxInt(80, this.getContext()), LinearLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = UiHelper.dpToPxInt(10, this.getContext());
        } else if (field instanceof AttachmentField) {
            params = new LinearLayout.LayoutParams(UiHelper.dpToPxInt(64, this.getContext()), LinearLayout.LayoutParams.MATCH_PARENT);
        } else if (field instanceof RefField) {
            params = new LinearLayout.LayoutParams(UiHelper.dpToPxInt(100, this.getContext()), LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        return params;
    }

	/**
	 * Puts the table in a ScrollView and appends that to getBodyView(), which must be a ViewGroup
	 * here.
	 */
	@Override
	public void onInit() {
		super.onInit();
		stripeColor = Color.parseColor("#11999999");
		cellPadding = UiHelper.dpToPxInt(10, getContext());
		columnWidth = UiHelper.dpToPxInt(100, getContext());
		this.table = new TableLayout(this.getContext());
		// Shrinking and stretching all columns lets the table fit its width whatever the cell
		// contents.
		this.table.setShrinkAllColumns(true);
		this.table.setStretchAllColumns(true);
		
		// The table sits in a ScrollView so long lists scroll vertically inside the body.
		ScrollView scrollView = new ScrollView(context2);
		scrollView.addView(this.table,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		((ViewGroup)this.getBodyView()).addView(scrollView,LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// populateRows reads visibleColumnCount and emptyView, so both are prepared here;
		// emptyView is attached to the body only when a row list is empty.
		this.computeVisibleColumns();
		this.emptyView = buildEmptyView();
	}
	
	@Override
	public void onBeforeCreate(){
		super.onBeforeCreate();
		// Accepts a Sequence whose items are codes or dictionaries (their "code" is taken), or a
		// single String code. Other types are ignored, and nothing is collected on back
		// navigation. E.g. [{code:A}, B] gives [A, B].
		Object selectedItems = getRawProperty("selectedItems");
		if((selectedItems!=null) && (getPage().getContext().isBackNavigation==false))
		{
			if(selectedItems instanceof com.pelrizo.java.util.Sequence)
			{
				for(int i = 0; i<((com.pelrizo.java.util.Sequence) selectedItems).count(); i++)
				{
					Object item = ((com.pelrizo.java.util.Sequence) selectedItems).get(i);
					if(item instanceof com.pelrizo.java.util.Dictionary2)
					{
						item = ((com.pelrizo.java.util.Dictionary2)item).get("code");
					}
					this.selectedCodes.add(item);
				}
			}
			else if(selectedItems instanceof String)
			{
				this.selectedCodes.add(selectedItems);
			}
		}
		
	}
	
    @Override
    protected LinearLayout buildEmptyView() {
        // The text comes from noEntriesMessage, falling back to the translated "no-entries"
        // message.
        String emptyViewMessage = this.getStringPropertyOr("noEntriesMessage", this.translateMessage("no-entries"));
        TextView messageView = new TextView(this.getContext());
        messageView.setText(emptyViewMessage);
        messageView.setTextSize(TextSizes.getSmallMediumFontSize());
        messageView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        messageView.setGravity(Gravity.CENTER);
        
        LinearLayout emptyView = new LinearLayout(this.getContext());
        emptyView.setBackgroundColor(Color.WHITE);
        emptyView.addView(messageView, LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        emptyView.setGravity(Gravity.CENTER);
        int padding = UiHelper.dpToPxInt(10, this.getContext());
        emptyView.setPadding(0, padding, 0, padding);
        // This stroked drawable replaces the plain white background color set just above.
        emptyView.setBackgroundDrawable(UiHelper.createStrokedDrawable(1, Color.WHITE, Color.LTGRAY, this.getContext()));
        
        return emptyView;
    }
	
    private void buildHeaderRow() {
        // The header is built unless showHeader is false; a missing property counts as true.
        if (ValueUtils.toBoolean(getRawProperty("showHeader"), true)) {
            TableRow headerRow = new TableRow(this.getContext());
            headerRow.setGravity(Gravity.CENTER_VERTICAL);
            
            int[] color = {Color.parseColor("#f4f4f4"), Color.parseColor("#f4f4f4")};
            Drawable drawableHeader = UiHelper.createStateDrawableWithInsets(
                    color,
                    null,
                    0,
                    true,
                    Color.LTGRAY,
                    new int[] {0, 1, 0, 0},
                    new int[] {0, 0, 0, 1},
                    getContext()
            );
            headerRow.setBackgroundDrawable(drawableHeader);    
            this.table.addView(headerRow);
            
            // Sorting defaults to on only when readPage is empty, read as a property or else as
            // the page value "<id>.readPage". The sortable property overrides that default.
            boolean sortable = ValueUtils.toBoolean(resolveField("sortable", StringUtils.isEmpty(getStringPropertyOr("readPage", getPage().getValue(getId() + ".readPage")))));
            for (int i=0; i<this.visibleColumnCount; i++) {
            		FormField field = (FormField)this.fields.get(i);
                    AutoFitTextView headerCell = new AutoFitTextView(context2);
                    headerCell.setId(i+1);
                    String listMode = field.getProperty("listMode");
                    // Hidden columns (an invisible field or listMode "hidden") still get a header
                    // cell, but it is set to GONE.
                    boolean isVisible = field.isVisible() && (listMode == null || !"hidden".equals(listMode));

                    TextView headerCellTextView = (TextView)headerCell;
                    
                    // The name is left out when labelStyleType equals the value that
                    // createColumnCell forces for columns without the "label" list mode.
                    if(!"0000000151".equals(field.getProperty("labelStyleType")))
                    {
                        headerCellTextView.setText(field.getName());
                    }
                    
                    headerCellTextView.setTextColor(Color.parseColor("#333333"));
                    headerCellTextView.setSingleLine(false);
                    headerCellTextView.setEllipsize(TextUtils.TruncateAt.END);
                    headerCellTextView.setTextSize(TextSizes.getSmallMediumFontSize());
                    headerCellTextView.setGravity(Gravity.CENTER_VERTICAL);
                    headerCell.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    
                    headerRow.addView(headerCell);
                    
                    // The sort key is codeField, or the field id when it is unset. The same key
                    // finds the current order and goes into the click parameters.
                    String headerOrder = field.getProperty("codeField");
                    if(headerOrder == null)
                    {
                    		headerOrder = field.getId();
                    }
                  
                    if (sortable) {
                        // Shows that it is sortable
                        Order order = getFilter().getOrders().get(headerOrder);
                        headerCell.setBackgroundResource(DrawableResources.containergrid_column);
                        headerCell.setClickable(true);
                        String orderKey = null;
                        // Order value 0 means ascending and 1 means descending; no order, or any
                        // other value, leaves the column unsorted.
                        if (order != null) {
                            if (order.getValue().equals(0)) {
                                orderKey = "ascending";
                            } else if (order.getValue().equals(1)) {
                                orderKey = "descending";
                            }
                        }
                        
                        Hashtable orderParams = new Hashtable();
                        
                        // The click requests the opposite of the current order, with unsorted
                        // going to descending. The arrow shows the current order, and unsorted
                        // columns get none. E.g. current 1 gives a descending arrow and
                        // "ascending" in the parameters.
                        if (orderKey == null || orderKey.equals("ascending")) {
                            orderParams.put("order", "descending");
                            if(orderKey != null) {
                            		headerCellTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, context2.getResources().getDrawable(DrawableResources.sortable_column_indicator_ascending), null);
                            }
                        } else {
                            orderParams.put("order", "ascending");
                            	headerCellTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, context2.getResources().getDrawable(DrawableResources.sortable_column_indicator_descending), null);
                        }
                        
                        orderParams.put("field", headerOrder);
                        headerCell.setOnClickListener(new SortHeaderClickListener(this,orderParams,headerCellTextView) );
                        
                    } else {
                        // Unsortable cells get 10dp padding instead of the sortable column
                        // background.
                        int headerPadding = UiHelper.dpToPxInt(10, this.getContext());
                        headerCell.setPadding(headerPadding, headerPadding, headerPadding, headerPadding);
                    }
            }
    
            // Add the selection cell at the end of the row
            if (isMultiSelect()) {
                // Null row values keep the header checkbox out of checkBoxesByCode and make its
                // click act on the whole value list.
                View selectCell = createSelectCell(false, null);
                headerRow.addView(selectCell);
            }
        }
	}
    
    private View createSelectCell(boolean selected, final com.pelrizo.java.util.Dictionary2 value) {
		LinearLayout selectCell = new LinearLayout(getContext());
        selectCell.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        CheckBox select = new CheckBox(this.getContext());
        select.setFocusable(false);
        select.setChecked(selected);
        
        // The click listener changes the selection; the checked-change listener added below only
        // redraws the image.
        select.setOnClickListener(new CheckBoxClickListener(this,value));

        // The image is drawn once here for the initial state, since the change listener only
        // reacts to later changes.
        updateCheckBoxImage(select);
        select.setOnCheckedChangeListener(new CheckBoxCheckedListener(this,select));
        
        if (value != null) {
            // Only row checkboxes are registered; a later row with the same code replaces the
            // earlier entry.
            checkBoxesByCode.put(value.get("code"), select);
        }
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiHelper.dpToPxInt(30, this.getContext()), LinearLayout.LayoutParams.MATCH_PARENT);
        if (value != null) {
            params.setMargins(0, 0, UiHelper.dpToPxInt(18, this.getContext()), 0);
        } else {
            params.setMargins(0, 0, UiHelper.dpToPxInt(5, this.getContext()), 0);
        }
        selectCell.addView(select, params);
		
		return selectCell;
	}
	
    /**
     * Called for the initial state and by CheckBoxCheckedListener on each change.
     */
    void updateCheckBoxImage(CheckBox check) {
        if (check.isChecked()) {
            check.setButtonDrawable(ContextCompat.getDrawable(getContext(), DrawableResources.check_selected));
        } else {
            check.setButtonDrawable(ContextCompat.getDrawable(getContext(), DrawableResources.check_unselected));
        }
    }
    
    void updateSortIcon(com.pelrizo.java.util.Dictionary2 orderParams,TextView headerCellTextView){
        // The arrow reflects the order in place before the resort: any value but 1 shows
        // descending, and 1 or no order shows ascending. resortBy then reloads the rows.
        String col = (String)orderParams.get("field");
        Order order = getFilter().getOrders().get(col);
        if (order != null && ((Integer)order.getValue()).intValue() != 1) {
            headerCellTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, context2.getResources().getDrawable(DrawableResources.sortable_column_indicator_descending), null);
        } else {
            headerCellTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, context2.getResources().getDrawable(DrawableResources.sortable_column_indicator_ascending), null);
		}
        
        headerCellTextView.requestLayout();
        resortBy(col);
    }
    
    private FieldControl createColumnCell(FormField gridField,com.pelrizo.java.util.Dictionary2 rowValues) {
        com.pelrizo.java.util.Dictionary2 forcedProps = gridField.copyProperties();
        // Each cell is a fresh field built from a copy of the column's properties. The copy is
        // forced to the editable value shown and to a labelStyleType chosen by whether listMode
        // has the "label" token.
        forcedProps.put("editable", "0000000142");
        forcedProps.put("labelStyleType", (containsToken(gridField.getProperty("listMode"), "label") ? "0000001029" : "0000000151"));
        
        FieldControl fieldControl = (FieldControl) this.getPage().createField(forcedProps,rowValues);
        
        // Setup order: parent and context first, then create, then the lifecycle calls
        // onBeforeCreate, onInit and onAdded.
        fieldControl.setParent(this);
        fieldControl.setContext(this.getContext());
        fieldControl.create();
        // Interaction is turned off before onBeforeCreate, onInit and onAdded run.
        fieldControl.setInteractive(false);
        
        fieldControl.onBeforeCreate();
        fieldControl.onInit();
        fieldControl.onAdded();	
        
        return fieldControl;
	}
    
    private void addDataRow(final com.pelrizo.java.util.Dictionary2 rowValues,final boolean isOdd,final boolean selected) {
        com.pelrizo.java.util.Dictionary2 readOptions = this.getPage().getContext().getRequestData();
        // "fieldsValue" is set to this row before the row's cells are created from readOptions.
        readOptions.put("fieldsValue", rowValues);
        
        Point screenSize = (Point)this.getController();
        // getController() is read as a Point. Text cells may be as wide as its x minus the minimum
        // width of all visible columns, e.g. 1080 - 300 × 3 = 180 px.
        int textMaxWidth = screenSize.x - (this.columnWidth * this.visibleColumnCount);
        
  
        TableRow dataRow = new TableRow(this.getContext());
        dataRow.setGravity(Gravity.CENTER_VERTICAL);
        dataRow.setPadding(this.cellPadding, this.cellPadding, 0, this.cellPadding);
        
		//CELL CLICK ACTION
        dataRow.setOnClickListener(new RowClickListener(this,rowValues));
        // populateRows passes j%2 == 0 as isOdd, so the stripe lands on indexes 1, 3 and 5, that
        // is the second, fourth and sixth rows.
        if (!isOdd) {
            dataRow.setBackgroundColor(this.stripeColor);
        }
        this.table.addView(dataRow);
        
        // Add cells with fields
        for (int i=0; i < this.visibleColumnCount; i++) {
                FieldControl gridFieldControl = (FieldControl)fields.get(i);
                String listMode = gridFieldControl.getProperty("listMode");
                // Hidden columns get no cell in data rows, unlike the header, which keeps a GONE
                // cell.
                boolean isFieldVisible = gridFieldControl.isVisible() && (listMode == null || !"hidden".equals(listMode)); 

                // Create a cell only if the field is shown
                if (isFieldVisible) {
                    FieldControl cell = createColumnCell(gridFieldControl,readOptions);
                    
                    // The value is the row entry under the column's codeField, or under its id
                    // when codeField is unset.
                    cell.setValue(rowValues.get(gridFieldControl.getStringPropertyOr("codeField", gridFieldControl.getId())));

					View contentText = (View) cell.getBodyView();
					
                    if (contentText.getParent() != null) {
                        // If the view already has a parent, detach it first
                        ((ViewGroup)contentText.getParent()).removeView(contentText);
                    }
                    // Every cell is at least columnWidth wide, and text cells also wrap within
                    // textMaxWidth.
                    contentText.setMinimumWidth(this.columnWidth);
                    
                    if (contentText instanceof TextView) {
                        ((TextView)contentText).setMaxWidth(textMaxWidth);
                        ((TextView)contentText).setSingleLine(false);
                    }
                    LinearLayout cellLayout = new LinearLayout(this.getContext());
                    cellLayout.setGravity(Gravity.CENTER_VERTICAL);
                    cellLayout.addView(contentText, createLayoutParams((FormField)cell));
                    dataRow.addView(cellLayout);   
                }
        }
        
        // Add the select element if needed
        if (isMultiSelect()) {
            // selected comes from populateRows and is true when the row's code is among the codes
            // of getItems().
            View selectCell = createSelectCell(selected, rowValues);
            dataRow.addView(selectCell);
        }
    }
    
    private void populateRows(com.pelrizo.java.util.Sequence rows){
		// A null rows value does nothing, and the table keeps its old content.
		if (rows != null && (rows instanceof com.pelrizo.java.util.Sequence)) {
			// The codes of the current items are cast to String, so a row counts as selected only
			// when its code equals one of them.
			com.pelrizo.java.util.Sequence selectedItems = this.getItems();
			String[] values = new String[selectedItems.count()];
			
			for (int j=0;j<values.length;j++) {
				com.pelrizo.java.util.Dictionary2 selectedItem = (com.pelrizo.java.util.Dictionary2)selectedItems.get(j);
				values[j] = (String)selectedItem.get("code");
			}
			
			List valuesList = Arrays.asList(values);
			
			this.table.removeAllViews();
			// A new map drops the checkboxes of the removed rows before the rows are rebuilt.
			this.checkBoxesByCode = new Hashtable();
			
			// Add header
			this.buildHeaderRow();
			
			// Add content
			for (int j=0; j< rows.count(); j++) {
				com.pelrizo.java.util.Dictionary2 rowValues = (com.pelrizo.java.util.Dictionary2)rows.get(j);
				this.addDataRow(rowValues,(j%2 == 0),valuesList.contains(rowValues.get("code")));
			}
			
			// The empty view is detached first so it is never added twice, then appended at the
			// end of the body; a non-empty list only hides it.
			if (rows.count() == 0) {
				if (emptyView.getParent() != null) {
					((ViewGroup)emptyView.getParent()).removeView(this.emptyView);
				}
				((ViewGroup)this.getBodyView()).addView(emptyView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				this.emptyView.setVisibility(View.VISIBLE);
			} else {
				this.emptyView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void selectItem(final com.pelrizo.java.util.Dictionary2 value) {
		super.selectItem(value);
		// The checkbox is ticked only if super.selectItem left the value in selectedItems, and
		// rows without a checkbox are skipped. setChecked fires the checked-change listener, which
		// redraws, but not the click listener.
		CheckBox checkBox = (CheckBox)this.checkBoxesByCode.get(value.get("code"));
		if (checkBox != null) {
			if (this.selectedItems.contains(value)) {
				checkBox.setChecked(true);
			}
		}
	}
	
	@Override
	protected void deselectItem(final com.pelrizo.java.util.Dictionary2 value){
		super.deselectItem(value);
		// After super.deselectItem the row's checkbox, if it has one, is unticked regardless of
		// the selection state.
		CheckBox checkBox = (CheckBox)this.checkBoxesByCode.get(value.get("code"));
		if (checkBox != null) {
			checkBox.setChecked(false);
		}
	}
	
	@Override
	public String getLabel() {
		return this.resolveKey("0000000135");
	}
	
	private void resortBy(String col){
        // Resets, moves the sort rule of col to the front and reloads in the background.
        reset();
        this.moveRuleToFront(col);
        refreshInBackground();
	}
	
	@Override
	public void fill() {
		// On reload the initial codes are dropped, matching onBeforeCreate, which skips them on reload.
		if(this.page.getContext().isBackNavigation){
			this.selectedCodes.clear();
		}
		super.fill();
	}
	
	
	@Override
	public void setValue(Object value){
		super.setValue(value);
		// Only a Sequence selects and redraws. Rows whose code is in selectedCodes are selected,
		// then selectedCodes is emptied so the initial choice applies once, and the table is
		// rebuilt. E.g. codes [B] with rows A, B, C selects only B.
		if((value != null) && (value instanceof com.pelrizo.java.util.Sequence))
		{
			com.pelrizo.java.util.Sequence values = (com.pelrizo.java.util.Sequence)value;
			for(int i = 0;i<values.count();i++)
			{
				com.pelrizo.java.util.Dictionary2 vl = (com.pelrizo.java.util.Dictionary2)values.get(i);
				if(this.selectedCodes.contains(vl.get("code")))
				{
					this.selectItem(vl);
				}
			}
			this.selectedCodes = new ArrayList();
			populateRows(values);
		}
	}
}
