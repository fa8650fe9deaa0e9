/*
 * Turns the rows of a ContainerGrid_legacy into list views. getItem wraps each row as a
 * RequestState, taken either from a fixed Sequence given to the constructor or from the
 * container's cached pages, and substitutes marker rows when a page is loading or a position has
 * no data. getView then reuses or creates a RowView, sets its loading and empty flags from those
 * markers, gives it the RequestState and refreshes it, before applying checkbox state, background
 * and measurement. setRenderMode and setShowActionIndicator must be called before views are
 * created, since createRowView copies both onto each new row.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.controls.expandable.FieldRow;
import com.pelrizo.more.channel.javaandroid.fields.controls.expandable.RowGridView;
import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerGrid_legacy;
import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerGrid_legacy.ContainerGridRenderMode;
import com.pelrizo.more.channel.javaandroid.fields.legacy.RequestState;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.util.android.WeakDictionary;

public class ContainerGridAdapter extends BaseAdapter {

	/**
	 * Stripe colours used by getView only when the container has no layoutName and is not in
	 * Columns mode; subclasses may overwrite them after this constructor runs.
	 */
	protected int evenRowBackground;
	protected int oddRowBackground;
	protected boolean allItemsEnabled;
	protected Context context;
	protected ContainerGrid_legacy container;
	protected int viewType;
	protected WeakDictionary viewCache = new WeakDictionary();
	/**
	 * When non-null, rows come straight from this sequence by position and paging is bypassed.
	 */
	protected Sequence values = null;
	protected boolean showActionIndicator;
	protected ContainerGridRenderMode renderMode;

	public ContainerGridAdapter(Context context, int viewType,
			ContainerGrid_legacy container, Sequence values) {
		this(context, viewType, container);
		this.values = values;
	}

	public ContainerGridAdapter(Context context, int viewType,
			ContainerGrid_legacy container) {
		this.context = context;
		this.viewType = viewType;
		this.container = container;

		this.evenRowBackground = Color.WHITE;
		this.oddRowBackground = Color.parseColor("#F9F9F9");
	}

	/**
	 * Prefers the row view the container supplies as its style; otherwise Columns mode gets a
	 * RowGridView and every other mode a FieldRow. The render mode set on the row comes from this
	 * adapter's field, not the container's, so it stays null until setRenderMode is called.
	 */
	public RowGridView createRowView() {
		RowGridView rowView = container.getRowStyle();
		if (rowView == null) {
			if (container.getRenderMode() == ContainerGridRenderMode.Columns)
				rowView = new RowGridView(context);
			else
				rowView = new FieldRow(context);
		}

		rowView.setShowActionIndicator(this.showActionIndicator);
		rowView.setRenderMode(renderMode);
		rowView.setHasExtraColumns(container.hasActionColumn());
		return rowView;
	}

	/**
	 * Yields one text per visible field, in getColumnFields order. Null text becomes "", so
	 * items always has one entry per field. cancelled and failed are true only when the row object
	 * is found in getItems or getFailedItems.
	 */
	public RequestState buildRowData(Dictionary2 tableRowValue) {
		RequestState requestState = new RequestState(tableRowValue);

		Sequence items = this.container.getItems();
		Sequence failedItems = this.container.getFailedItems();
		requestState.cancelled = items != null && items.contains(tableRowValue);
		requestState.failed = failedItems != null
				&& failedItems.contains(tableRowValue);

		Sequence fields2 = this.container.getColumnFields();
		for (int i = 0; i < fields2.count(); i++) {
			FormField ff = (FormField) fields2.get(i);
			String codeField = ff.getProperty("codeField");
			if (codeField == null)
				codeField = ff.getId();

			String rowItemValue = ff.toText(tableRowValue.get(codeField));
			if (rowItemValue == null)
				rowItemValue = "";

			requestState.items.add(rowItemValue);
		}

		return requestState;
	}

	/**
	 * The "bogusitem" key is the marker getView checks to flag a row as empty.
	 */
	public RequestState createEmptyRow() {
		Dictionary2 loadingValue = new Hashtable();
		loadingValue.put("bogusitem", "");

		RequestState rows = new RequestState(loadingValue);
		rows.items.add("");

		return rows;
	}

	/**
	 * The "loading" key is the marker getView checks to put a row into its loading state.
	 */
	public RequestState createLoadingRow() {
		Dictionary2 loadingValue = new Hashtable();
		loadingValue.put("loading", "true");

		RequestState rows = new RequestState(loadingValue);
		rows.items.add("");

		return rows;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return allItemsEnabled;
	}

	// Set to TRUE if the items in the Adapter are clickable
	public void setAllItemsEnabled(boolean allItemsEnable) {
		this.allItemsEnabled = allItemsEnable;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Without a current page there is nothing to bind, so a bare placeholder View is returned.
		if (container.getPage() == null)
			return new View(context);

		RequestState item = (RequestState) this.getItem(position);

		View resultRow = null;
		Sequence tableFields = this.container.getColumnFields();
		RowView formattedRow;
		// A recycled row that was loading is only reused while it is still loading
		if (convertView != null && convertView instanceof RowView) {
			formattedRow = (RowView) convertView;
			// A recycled row that is not loading keeps its previous loading and empty flags; only
			// a loading row has them recomputed from the new item.
			if (formattedRow.isLoading()) {
				formattedRow.setLoading(item.data.contains("loading"));
				formattedRow.setEmpty(item.data.contains("bogusitem"));

				if (formattedRow.isLoading())
					resultRow = convertView;
			} else
				resultRow = convertView;
		} else {
			formattedRow = null;
		}
		// When nothing was reused, a new row is built and fully set up: fields, marker flags, and
		// binding to the container with a selection column when the container has an action
		// column.
		if (resultRow == null) {
			resultRow = (View) createRowView();
			formattedRow = (RowView) resultRow;
			formattedRow.setFields(tableFields);
			formattedRow.setLoading(item.data.contains("loading"));
			formattedRow.setEmpty(item.data.contains("bogusitem"));
			formattedRow.bind(container, container.hasActionColumn());
		}

		formattedRow.setRowValue(item);

		resultRow.setMinimumHeight(UiHelper.dpToPxRounded(
				resultRow.getContext(), container.getRowHeight()));

		formattedRow.refreshRow();

		if (container.hasActionColumn()
				&& container.getRenderMode() != ContainerGridRenderMode.Columns) {
			// In non-Columns modes with an action column, the row's child with this id is treated
			// as a checkbox and is checked for rows the container lists as cancelled or failed.
			CheckBox checkBox = (CheckBox) resultRow.findViewById(123);
			if (checkBox != null) {
				checkBox.setChecked(item.cancelled || item.failed);
			}
		}

		// A row whose data holds the layoutName key is coloured by the value stored under it;
		// other rows use layoutName itself as the colour string. Striping is skipped and the row
		// gets 12dp side padding and 1px vertical padding.
		if (container.layoutName != null) {
			if (item.data.contains(container.layoutName)) {
				String color = (String) item.data.get(container.layoutName);

				resultRow.setBackgroundColor(ColorUtils
						.parseColor(color));
			} else
				resultRow.setBackgroundColor(ColorUtils
						.parseColor(container.layoutName));

			int dpMargin = UiHelper.dpToPxInt(12, parent.getContext());
			resultRow.setPadding(dpMargin, 1, dpMargin, 1);
		} else {
			if (container.getRenderMode() != ContainerGridRenderMode.Columns) {
				if (position % 2 == 0)
					resultRow.setBackgroundColor(this.evenRowBackground);
				else
					resultRow.setBackgroundColor(this.oddRowBackground);
			}
		}

		resultRow.setMinimumHeight(container.getRowHeight());

		if (parent != null) {
			// Width is bounded by the parent. The height spec is UNSPECIFIED, so the row takes
			// its natural height.
			int measureSpec = View.MeasureSpec.makeMeasureSpec(
					parent.getMeasuredWidth(), View.MeasureSpec.AT_MOST);
			resultRow.measure(measureSpec, View.MeasureSpec.UNSPECIFIED);
		}

		return resultRow;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		// Pages start at 1 and hold getLevel() rows each: for level 20, position 45 gives page
		// ceil(46/20) = 3 and, through toPageIndex, index 5 within it. A level of -1 puts every
		// position on page 1 with the position as its index.
		if (values == null) {
			int subPosition = toPageIndex(position);

			int page = 1;
			if (this.container.getLevel() != -1)
				page = (int) Math.ceil(((float) position + 1)
						/ this.container.getLevel());
			if (!this.container.isPageLoading(page)) {
				// A container without a value, or a page index beyond getTotalColumnCount, yields
				// an empty marker row instead of a lookup.
				if (this.container.getValue() == null
						|| subPosition > this.container.getTotalColumnCount() - 1) {
					item = createEmptyRow();
				} else {
					try {
						item = buildRowData((Dictionary2) this.container
								.getCachedPage(page).get(subPosition));
					} catch (Exception e) {
						item = createLoadingRow();
					}
				}
			} else
				item = createLoadingRow();
		} else {
			item = buildRowData((Dictionary2) values.get(position));
		}

		return item;
	}

	// Maps a list position to its index inside the page that holds it
	public int toPageIndex(int position) {
		// Only a positive level remaps positions. Example with level 20 and current page 3:
		// position 45 lies in 40..59 and maps to 5 from that page's start, while position 10 falls
		// outside, is placed on page 1 and maps to 10.
		if (this.container.getLevel() > 0) {
			int lastPage = this.container.getCurrentPage() - 1;
			int lastPageFirstItem = lastPage * this.container.getLevel();
			int lastPageLastItem = lastPageFirstItem + this.container.getLevel();

			int subPosition2 = position - lastPageFirstItem;
			if (position < lastPageFirstItem || position >= lastPageLastItem) {
				int selectedPage = (int) Math.ceil(((float) position + 1)
						/ this.container.getLevel());

				int pageZeroFirstItem = (selectedPage - 1)
						* this.container.getLevel();

				subPosition2 = position - pageZeroFirstItem;
			}

			position = subPosition2;
		}
		return position;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getCount() {
		// Without a fixed sequence the row count is read from the container's layoutId field.
		return this.values == null ? this.container.layoutId : this.values
				.count();
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return allItemsEnabled;
	}

	public void invalidate() {
		this.viewCache.clear();
	}

	public void setRenderMode(ContainerGridRenderMode renderMode) {
		this.renderMode = renderMode;
	}

	public void setShowActionIndicator(boolean showActionIndicator) {
		this.showActionIndicator = showActionIndicator;
	}
}
