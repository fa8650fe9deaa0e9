/*
 * Writes rows of text into an .xls workbook through the JExcelAPI (jxl) library, one spreadsheet
 * row per write call. open creates the workbook and its first sheet. writeTitleSection sends later
 * rows to a new sheet added after the existing ones, and keeps the main sheet and its next row.
 * writeIfPresent goes back to that saved position before it hands off to the base class. close
 * writes the whole workbook to the file.
 */
package com.pelrizo.more.channel.javaandroid.connectors.writer;

import com.pelrizo.java.util.Sequence;

import java.io.File;
import java.io.IOException;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ExcelTableWriter extends ExporterBase {
	private int currentRow = 0;
	private int savedRow = 0;
	private int sectionStartRow = 0;
	private int savedSectionStartRow = 0;

	private WritableWorkbook workbook;
	private WritableSheet sheet;
	private WritableSheet savedSheet;
	private File file;
	private boolean sectionOpen = false;

	/**
	 * Restores the sheet and row that the first writeTitleSection of a run of sections saved.
	 */
	private void endSection() {
		this.sheet = savedSheet;
		this.sectionStartRow = savedSectionStartRow;
		this.currentRow = savedRow;
		this.sectionOpen = false;
	}

	@Override
	public File getFile() {
		return this.file;
	}

	@Override
	public String getMimeType() {
		return "application/vnd.ms-excel";
	}

	@Override
	public String getExtension() {
		return "xls";
	}

	@Override
	public void close() throws IOException,
			WriteException {
		// Content reaches the file only here, so write must come before close.
		this.workbook.write();
		this.workbook.close();
	}

	@Override
	public void writeData(Sequence rows) throws WriteException {
		if (rows == null)
			return;

		// Cell i of the sequence goes into column i of the current row. Null cells become empty
		// labels, and the row advances even for an empty sequence.
		for (int i = 0; i < rows.count(); i++) {
			String rowValue = (String) rows.get(i);
			if (rowValue == null)
				rowValue = "";
			Label value = new Label(i, this.currentRow,
					rowValue);
			sheet.addCell(value);
		}
		currentRow++;
	}

	@Override
	public void writeRows(Sequence rows) throws WriteException {
		if (rows == null)
			return;

		for (int i = 0; i < rows.count(); i++) {
			String rowValue = (String) rows.get(i);
			if (rowValue == null)
				rowValue = "";
			Label value = new Label(i, this.currentRow,
					rowValue);
			sheet.addCell(value);
		}
		currentRow++;
	}

	@Override
	public void writeIfPresent(Sequence rows) throws IOException,
			WriteException {
		if (this.sectionOpen)
			this.endSection();

		super.writeIfPresent(rows);
	}

	@Override
	public void open(File file) {
		this.file = file;
		try {
			this.workbook = Workbook.createWorkbook(this.file);
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.sheet = this.workbook.createSheet(this.title, 0);
	}

	@Override
	public void writeTitleSection(String title) {
		// Only the first of several back-to-back sections saves the position, so a run of sections
		// still returns to the main sheet. Each section gets its own sheet starting at row 0.
		if (!this.sectionOpen) {
			this.savedSheet = this.sheet;
			this.savedSectionStartRow = this.sectionStartRow;
			this.savedRow = this.currentRow;
			this.sectionOpen = true;
		}

		this.sheet = this.workbook.createSheet(title, this.workbook.getNumberOfSheets());
		this.currentRow = 0;
	}
}
