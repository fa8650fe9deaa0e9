/*
 * Renders one read-only list row from a parent list field. It creates a display-only control for
 * each visible field, binds it to the row's request data and places the resulting cells into a
 * left and a right column inside the main column. refreshRow decides which fields appear and where
 * each one goes, and sums the layout weights of the cells added through addCell. createCell builds
 * each control through the page, moves its body view into a plain cell and stores the control as
 * the cell's tag, so bindCellValue can read it back and fill in the value. Subclasses change the
 * placement by overriding addCell and applyWeightSum.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.expandable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.ViewModel;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.AttachmentField;
import com.pelrizo.more.channel.javaandroid.fields.CheckBoxField;
import com.pelrizo.more.channel.javaandroid.fields.controls.DateTimeField;
import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerGrid_legacy;
import com.pelrizo.more.channel.javaandroid.fields.legacy.RequestState;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class FieldRow extends RowGridView {

	protected LinearLayout leftColumn;
	protected LinearLayout rightColumn;
	protected LinearLayout mainColumn;

	public FieldRow(Context context) {
		super(context);
		this.setGravity(Gravity.CENTER_VERTICAL);

		// These fields hold padding sizes in pixels: 5 dp horizontally and 10 dp vertically, or 15
		// dp on tablets.
		this.maxRowCount = UiHelper.dpToPxInt(5f, this.getContext());
		this.minRowCount = UiHelper.dpToPxInt(DeviceUtils.isTablet(context) ? 15f : 10f, this.getContext());

		this.setPadding(this.maxRowCount, this.minRowCount, this.maxRowCount, this.minRowCount);

		this.leftColumn = new LinearLayout(context);
		this.leftColumn.setGravity(Gravity.CENTER_VERTICAL);
		this.rightColumn = new LinearLayout(context);
		this.rightColumn.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams layoutWrap = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		this.mainColumn = new LinearLayout(context);
		this.mainColumn.setGravity(Gravity.CENTER_VERTICAL);
		this.mainColumn.setOrientation(LinearLayout.VERTICAL);
		this.mainColumn.addView(this.leftColumn, layoutWrap);
		this.mainColumn.addView(this.rightColumn, layoutWrap);

		LinearLayout.LayoutParams mainLayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The main column is added before any arrow or divider, so those sit after it at the row's
		// end. An attachment cell inserted at index 0 goes before it.
		mainLayout.weight = 90f;
		this.addView(this.mainColumn, mainLayout);

	}
	
	
	/**
	 * Adds a 20 dp wide column holding a centred arrow image at the end of the row, after the main
	 * column.
	 */
	private void addArrowIcon(){
		LinearLayout arrowMain = new LinearLayout(this.getContext());
		arrowMain.setGravity(Gravity.CENTER);
		ImageView arrow = new ImageView(this.getContext());
		arrow.setImageResource(DrawableIds.arrow_dark);
		arrow.setScaleType(ScaleType.FIT_CENTER);
		arrowMain.addView(arrow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams arrowLayout = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				arrowLayout.width = UiHelper.dpToPxInt(20f, this.getContext());
		this.addView(arrowMain, arrowLayout);
	}

	@Override
	public void refreshRow() {
		// A selectable or empty row gets no cells, nor does one with the layout flag set.
		if (this.isSelectable() || this.isEmpty() || this.hasLayoutFlag()) {
			return;
		}
		float weight = 0;

		boolean isVertical = ValueUtils.toBoolean(this.getParentField().resolveField("verticalLine", false), false);
		// Color 0 is fully transparent, so rows without the verticalLine setting get invisible
		// lines.
		int verticalLineColor = isVertical ? ColorUtils.parseColor("#EEEEEE") : 0;// Transparent

		int columnCount = 0;
		for (int b = 0; b < this.fields.count(); b++) {
			FieldControl child = (FieldControl) this.fields.get(b);
			// Hidden fields get no cell and do not count as columns, but their index b still
			// advances, so cell ids keep matching field positions.
			if (this.getParentField().containsToken(child.getProperty("listMode"), "hidden")) {
				continue;
			}
			int visibility = View.VISIBLE;

			// On phones, optional fields get a cell with its input set to GONE, and they do not
			// count toward columnCount.
			if (!this.getParentField().isTablet() && this.getParentField().containsToken(child.getProperty("listMode"), "optional")) {
				visibility = View.GONE;
			} else {
				columnCount++;
			}

			LinearLayout.LayoutParams layout = this.getParentField().createLayoutParams((FormField) child);
			View cell = this.createCell(child, b == 0, 0, visibility, ((RequestState) getValue()).data);

			// Subclasses read this id to know the field's position; ExpandableFieldRow places
			// cells 0, 1 and 2 differently.
			cell.setId(b);

			cell.setPadding(this.cellPaddingH, 0, this.cellPaddingH, 0);

			boolean emphasis = ValueUtils.toBoolean(child.resolveField("emphasis", null));
			// Only the first counted column can be an attachment placed at index 0 of the row,
			// ahead of the main column. Emphasised compact fields go to the left column. Only
			// cells passed to addCell add their weight to the total.
			if (columnCount == 1 && (child instanceof AttachmentField)) {
				this.addView(cell, 0, layout);
			} else if (emphasis && child.isCompact()) {
				this.leftColumn.addView(cell, layout);
			} else {
				this.addCell(cell, verticalLineColor, visibility, layout, b != this.fields.count() - 1);
				weight += layout.weight;
			}
			// In a legacy grid the row stops once it has as many counted columns as the grid
			// declares, so later fields get no cell.
			if (this.parentField instanceof ContainerGrid_legacy && columnCount == ((ContainerGrid_legacy) this.parentField).columnCount) {
				break;
			}
		}

		if (this.hasExtraColumnsFlag()) {
			// The flag is true when columnCount is odd. For example, 3 columns give (3 + 1) % 2 ==
			// 0.
			this.addRowDivider((columnCount + 1) % 2 == 0);
		}

		if(this.showActionIndicator){
			this.addArrowIcon();
		}
		
		this.applyWeightSum(weight);

	}

	@Override
	public View bindCellValue(View cell, Dictionary2 cellData, FormField field) {
		// The control was stored as the cell's tag by createCell.
		FieldControl cellView = (FieldControl) cell.getTag();

		if (!(field instanceof AttachmentField)) {

			// The cell data is put under "fieldsValue" in the request data before the field is
			// rebuilt. The non-attachment control is then re-initialised from the rebuilt field's
			// properties, so property values that depend on the row's data are resolved for this
			// row.
			Dictionary2 param = field.getPage().getContext().getRequestData();
			param.put("fieldsValue", cellData);


			Dictionary2 info = field.copyProperties();
			info.put("editable", "0000000142");
			FormField currField = field.getPage().createField(info, param);

			cellView.initFromProperties(currField.copyProperties(), currField.copyStyleProperties(), cellView.getPage(), param);
			cellView.onBeforeCreate();
			cellView.onInit();
		}

		Object val = this.getCellValue(cellView);

		if (cellView != null) {
			// View models fill themselves; other controls receive the value read from the cell.
			if (!(cellView instanceof ViewModel)) {
				cellView.setValue(val);
			} else {
				cellView.fill();
			}
		}

		return cell;
	}

	/**
	 * Builds a cell with no row data bound.
	 */
	protected View createColumn(FormField field, boolean first, int currentColumn, int visibility) {

		return this.createCell(field, first, currentColumn, visibility, null);
	}

	@Override
	protected View createCell(FormField field, boolean first, int currentColumn, int visibility, Dictionary2 cellData) {
		Dictionary2 param = field.getPage().getContext().getRequestData();
		param.put("fieldsValue", cellData);



		Dictionary2 info = field.copyProperties();
		// Emphasis styling from Settings is applied only where the field sets no size, colour or
		// weight of its own, and only when the setting is non-empty.
		if (ValueUtils.toBoolean(info.get("emphasis"))) {
			if(!info.contains("textSize") && !info.contains("fontSize") && !StringUtils.isNullOrEmpty(Settings.getString("field.list.emphasis.textSize"))){
				info.put("fontSize",Settings.getString("field.list.emphasis.textSize"));
			}
			if(!info.contains("textColor") && !info.contains("color") && !StringUtils.isNullOrEmpty(Settings.getString("field.list.emphasis.textColor"))){
				info.put("color",Settings.getString("field.list.emphasis.textColor"));
			}
			if(!info.contains("fontWeight") && !StringUtils.isNullOrEmpty(Settings.getString("field.list.emphasis.fontWeight"))){
				info.put("fontWeight",Settings.getString("field.list.emphasis.fontWeight"));
			}
		}
		LinearLayout cell = new LinearLayout(this.getContext());
		cell.setOrientation(LinearLayout.HORIZONTAL);


		info.put("editable", "0000000142");
		// The label style code depends on whether the field's listMode contains the "label" token.
		info.put("labelStyleType", this.getParentField().containsToken(field.getProperty("listMode"), "label") ? "0000000150" : "0000000151");
		FieldControl cellView = (FieldControl) this.getParentField().getPage().createField(info, param);

		// The order matters: parent, inheritance and context are set before create builds the
		// views, and onInit and onAdded run after them.
		cellView.setParent(this.getParentField());
		cellView.setInherited(true);
		cellView.onBeforeCreate();

		cellView.setContext(this.getContext());
		cellView.setInteractive(false);
		cellView.create();
		cellView.onInit();
		cellView.onAdded();

		ViewGroup label = cellView.getContainer();
		View input = (View) cellView.getBodyView();

		// The body view is taken out of the control's own container and placed in the cell. If a
		// computed value view exists, it is moved in ahead of the body.
		label.removeView(input);
		if (cellView.getComputedValue() != null) {
			label.removeView((View) cellView.getComputedValue());
			cell.addView((View) cellView.getComputedValue());
		}

		cell.addView(input, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// bindCellValue relies on this tag to get the control back from the cell.
		cell.setTag(cellView);

		this.bindCellValue(cell, cellData, cellView);

		// Only the input is hidden, not the cell, so a GONE optional field can still leave a
		// padded cell in the row.
		input.setVisibility(visibility);

		input.setBackgroundDrawable(null);
		input.setPadding(0, 0, 0, 0);

		// Only cells that carry an action or auto links stay interactive
		boolean isAction = !StringUtils.isNullOrEmpty(cellView.getAction()) && !cellView.isEditable();
		isAction = isAction || cellView.getBodyView() instanceof TextView && ((TextView) input).getAutoLinkMask() != 0;

		if (input instanceof TextView) {
			TextView textView = (TextView) input;

			Drawable d[] = textView.getCompoundDrawables();
			// The right-hand compound drawable is removed; the other three are kept.
			textView.setCompoundDrawables(d[0],d[1], null, d[3]);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getSmallFontSize());
		} else if (input instanceof DateTimeField) {
			DateTimeField dtTextView = (DateTimeField) input;
			dtTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getSmallFontSize());


			dtTextView.setGravity(Gravity.CENTER);
		}

		// Checkboxes keep their enabled state so their checked look is not greyed out; other
		// inputs are enabled only when they are actions.
		if (!(field instanceof CheckBoxField)) {
			input.setEnabled(isAction);
		}
		
		input.setClickable(isAction);
		input.setFocusable(isAction);
		input.setFocusableInTouchMode(isAction);

		return cell;
	}

	@Override
	public boolean hasFocusable() {
		return false;
	}

	@Override
	public void addCell(View cell, int verticalLineColor, int visibility, LayoutParams layout, boolean addDivider) {

		this.rightColumn.addView(cell, layout);

	}

	@Override
	public boolean isLoading() {
		return true;
	}

	@Override
	protected void addRowDivider(boolean first) {
		// The flag passed in does not change the result here; every divider is a 25 dp wide extra
		// column appended to the right column.
		LinearLayout.LayoutParams dividerLayout = new LinearLayout.LayoutParams(
				UiHelper.dpToPxInt(25f, this.getContext()),
				LayoutParams.MATCH_PARENT);
		this.rightColumn.addView(this.getRowExtraColumn(), dividerLayout);
	}

	@Override
	protected void applyWeightSum(float weight) {
		// Marks the row as laid out once the weights are applied.
		this.rightColumn.setWeightSum(weight);
		this.setHasLayout(true);
	}

}
