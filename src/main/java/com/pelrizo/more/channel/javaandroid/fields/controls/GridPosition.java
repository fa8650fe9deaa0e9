/*
 * Mutable row and column pair; the constructor and setters accept any int without checks, and
 * nothing else is derived from them.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

public class GridPosition {

	private int row;
	private int column;

	public GridPosition(int row, int column) {
		super();
		this.row = row;
		this.column = column;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setColumn(int column) {
		this.column = column;
	}
}
