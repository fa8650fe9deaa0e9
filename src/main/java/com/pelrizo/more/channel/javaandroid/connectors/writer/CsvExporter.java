/*
 * Writes exported data to a CSV file. `open` creates a comma-delimited `CsvWriter` that truncates
 * the file, each write call emits one record from a sequence of strings, and `close` releases the
 * writer. `open`, usually reached through `setPath`, must come before any write.
 */
package com.pelrizo.more.channel.javaandroid.connectors.writer;

import com.pelrizo.java.util.Sequence;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import com.pelrizo.more.channel.javaandroid.csv.CsvWriter;

public class CsvExporter extends ExporterBase {
	
	private File file;
	private CsvWriter writer;
	
	@Override
	public File getFile() {
		return file;
	}
	@Override
	public String getMimeType() {
		return "text/csv";
	}
	@Override
	public String getExtension() {
		return "csv";
	}
	
	
	@Override
	public void close() {
		writer.close();
	}
	@Override
	public void writeData(Sequence data) throws IOException {
		// Each element becomes one field of a single record, so elements must be Strings; for
		// example, `["a","b"]` produces the line "a,b".
		for (int i = 0; i < data.count(); i++) {
			String row = (String)data.get(i);
			writer.write(row);
		}
		writer.endRecord();
	}
	@Override
	public void writeRows(Sequence data) throws IOException {
		for (int i = 0; i < data.count(); i++) {
			String row = (String)data.get(i);
			writer.write(row);
		}
		writer.endRecord();
	}
	
	@Override
	public void open(File file) {
		this.file = file;
				
			try {
				// `false` means the file is overwritten rather than appended. Failures are
				// printed, not thrown, so `open` always returns normally.
				writer = new CsvWriter(new FileWriter(this.file.getPath(), false), ",".toCharArray()[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	@Override
	public void writeTitleSection(String title) {
		try {
			// The title block is three records: a single space, then "= title =", then another
			// single space.
			writer.write(" ");
			writer.endRecord();
			writer.write("= " + title +" =");
			writer.endRecord();
			writer.write(" ");
			writer.endRecord();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
