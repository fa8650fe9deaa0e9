package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.ValueTable;

import java.util.regex.Pattern;

/**
 * Edits a grid of cells and stores it as text, with cells joined by valueSeparator and rows by
 * lineSeparator.
 */
public class CsvEditor extends FieldControl {
	protected Sequence columns;
	protected Sequence rows;
	protected String valueSeparator;
	protected String lineSeparator;
	

	@Override
	public String getLabel() {
		return "csvEditor";
	}

	@Override
	public void onInit() {
		super.onInit();
		ValueTable table = (ValueTable) context;

		table.setBackgroundResource(DrawableIds.containergrid);
		table.setStretchAllColumns(true);
		table.setRows(rows);
		table.setColumns(columns);
		table.setEnabled(isEditable());
		table.buildGrid();
	}

	@Override
	public void initFromProperties(Dictionary2 data, Dictionary2 state, FlowForm form, Dictionary2 params) {
		super.initFromProperties(data, state, form, params);
		// The defaults are ";" between cells and a newline between rows. Both are passed to
		// String.split, always quoted so that they match literally.
		valueSeparator = (String) resolveField("valueSeparator", ";");
		lineSeparator = (String) resolveField("lineSeparator", "\n");
	}

	/**
	 * creates a {@link ValueTable} and reads its columns and rows
	 */
	@Override
	public void create() {
		super.create();

		context = new ValueTable(getContext());
		Object cols = getProperty("cols");
		Object rws = getProperty("rows");
		Object values = getProperty("options");
		if(values==null) {
			values = getRawProperty("values");
		}
		
		// A list supplies the columns at index 0 and the rows at index 1. A string supplies them
		// as its first two lines.
		if(values instanceof ArrayList) {
			cols = ((Sequence)values).get(0);
			rws = ((Sequence)values).get(1);
		} else if(values instanceof String) {
			String[] vals = ((String)values).split(Pattern.quote(lineSeparator));
			cols = vals[0];
			rws = vals[1];
		}

		if (cols instanceof ArrayList)
			columns = (Sequence) cols;
		// if the value is a string, then should be 'asf;wer;sdf'
		else if (cols instanceof String) {
			// split them
			String[] colsVal = ((String) cols).split(Pattern.quote(valueSeparator));
			Sequence values1 = new ArrayList();

			// add each one of the values
			for (String column : colsVal) {
				values1.add(column);
			}

			columns = values1;
		}// other formats are not currently supported

		// if the rows are already a list
		// then just use them
		if (rws instanceof ArrayList)
			rows = (Sequence) rws;
		// if the value is a string, then should be 'asf;wer;sdf'
		else if (rws instanceof String) {
			// split them
			String[] rowsVal = ((String) rws).split(Pattern.quote(valueSeparator));
			Sequence values1 = new ArrayList();

			// add each one of the values
			for (String row : rowsVal) {
				values1.add(row);
			}

			rows = values1;
		}
	}

	@Override
	public Object getValue() {
		// if it is not editable to fetches the local value
		Object value;
		// A read-only field returns the stored local value without reading the grid.
		if (!isEditable())
			value = this.value;
		else {
			ValueTable table = (ValueTable) context;
			Sequence values = table.getCellsValue();
			String newValue = "";
			value = newValue;

			// builds the value as a String with the characters previously found
			for (int row = 0; row < values.count(); row++) {
				java.util.ArrayList rowValues = (java.util.ArrayList) values.get(row);

				for (int col = 0; col < rowValues.size(); col++) {
					if (col < rowValues.size() - 1)
						newValue += (String) rowValues.get(col) + valueSeparator;
					else
						newValue += (String) rowValues.get(col);
				}

				// Every row, the last included, ends with lineSeparator. With the defaults, cells
				// [[a,b],[c,d]] give "a;b\nc;d\n".
				newValue += lineSeparator;
				value = newValue;
			}
		}

		return value;
	}

	@Override
	public void setValue(Object value) {
		super.setValue(value);

		if (value != null) {
			//splits the value with the characters found
			ValueTable table = (ValueTable) context;
			// String.split drops trailing empty strings, so the final line separator does not add
			// an empty row.
			String[] values = ((String) value).split(Pattern.quote(lineSeparator));

			// puts them on the table
			for (int row = 0; row < values.length; row++) {
				String[] cols = values[row].split(Pattern.quote(valueSeparator));

				for (int col = 0; col < cols.length; col++)
					table.setCellText(row + 1, col + 1, cols[col]);
			}
		}
	}
}
