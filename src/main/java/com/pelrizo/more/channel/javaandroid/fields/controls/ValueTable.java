/*
 * Grid of editable cells with a header row of column names and a label column of row names.
 * setRows and setColumns must be called before buildGrid. buildGrid adds the header row at child
 * index 0, then one row per row name: its label followed by one edit field per column. setCellText
 * and getCellsValue address cells by child index, so the header row and the label column each take
 * index 0.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.DrawableIds;

import java.util.Enumeration;

public class ValueTable extends TableLayout {
    /**
     * Row labels, read as Strings by buildGrid.
     */
    protected com.pelrizo.java.util.Sequence rows;
    protected com.pelrizo.java.util.Sequence columns;
    protected Drawable mDivider;
    public static final int MAX_EMS = 2;
    /**
     * Text size in sp for row labels and column headers.
     */
    public static final float TEXT_SIZE = 18.0f;
    /**
     * Vertical padding in pixels for header cells.
     */
    public static final int PADDING = 10;
    public static final int NO_PADDING = 0;

    public ValueTable(final Context context) {
        super(context);
        setLayoutParams(new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
    }

    public void buildGrid() {
        TableRow row;
        TextView columnText;

        // Create the top row of columns
        TableRow topRow = new TableRow(getContext());
        topRow.setBackgroundResource(DrawableIds.background_container_item);

        // The header row is child 0, which is why getCellsValue starts at row 1.
        addView(topRow);

        boolean firstRow = true;
        Enumeration rowElements = rows.elements();
        boolean alternate = true;
        while (rowElements.hasMoreElements()) {
            row = new TableRow(getContext());
            // Flips before each row; starting from true, the first data row is plain, the second
            // light gray, and so on alternately.
            alternate = alternate ? false : true;
            if (alternate)
                row.setBackgroundColor(Color.LTGRAY);
            addView(row);

            // Header cells are added only while the first data row is built, so with no rows the
            // header stays empty; this blank view sits above the label column.
            if (firstRow) {
                topRow.addView(new View(getContext()));
            }

            // Create the first column for each row
            String columnLabel = (String) rowElements.nextElement();
            TextView label = new TextView(getContext());
            label.setText(columnLabel);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
            label.setSingleLine(true);
            label.setMaxEms(MAX_EMS);
            label.setEllipsize(TruncateAt.END);
            label.setGravity(Gravity.CENTER);

            row.addView(label);

            // Rest of the columns
            LimitedEditText value;

            Enumeration columnElements = columns.elements();

            while (columnElements.hasMoreElements()) {
                String columnName = (String) columnElements.nextElement();
                if (firstRow) {
                    columnText = new TextView(getContext());
                    columnText.setText(columnName);
                    columnText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
                    columnText.setSingleLine(true);
                    columnText.setMaxEms(MAX_EMS);
                    columnText.setEllipsize(TruncateAt.END);
                    columnText.setGravity(Gravity.CENTER);
                    columnText.setPadding(NO_PADDING, PADDING, NO_PADDING, PADDING);

                    topRow.addView(columnText);
                }

                // One edit field per column in each row; each copies the table's enabled state at
                // build time.
                value = new LimitedEditText(getContext());
                value.setMaxEms(MAX_EMS);
                value.setSingleLine(true);
                value.setEnabled(isEnabled());
                row.addView(value);
            }

            firstRow = false;
        }
    }

    public void setColumns(com.pelrizo.java.util.Sequence columns) {
        this.columns = columns;
    }

    public void setRows(com.pelrizo.java.util.Sequence rows) {
        this.rows = rows;
    }

    /**
     * Indices are child positions: row 0 is the header and column 0 the label, so the first data
     * cell is (1, 1).
     */
    public void setCellText(int row, int column, String value) {
        TableRow tableRow = (TableRow) getChildAt(row);
        EditText editText = (EditText) tableRow.getChildAt(column);
        editText.setText(value);
    }

    /**
     * Returns one list of cell strings per data row and skips the header row and label column, so
     * a grid with two rows and three columns gives two lists of three strings.
     */
    public com.pelrizo.java.util.Sequence getCellsValue() {
        com.pelrizo.java.util.Sequence result = new com.pelrizo.java.util.ArrayList();
        java.util.ArrayList values;
        String textValue;
        for (int row = 1; row < getChildCount(); row++) {
            values = new java.util.ArrayList();
            TableRow tableRow = (TableRow) getChildAt(row);
            for (int column = 1; column < tableRow.getChildCount(); column++) {
                // The cast to TextView also covers the edit fields.
                TextView editText = (TextView) tableRow.getChildAt(column);
                textValue = editText.getText().toString();
                values.add(textValue);
            }
            result.add(values);
        }
        return result;
    }
}
