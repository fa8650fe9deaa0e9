/*
 * Writes rows to a character stream one field at a time: write adds a delimiter before every field
 * except a record's first, endRecord writes CRLF and resets that state, and close ends the stream.
 */
package com.pelrizo.more.channel.javaandroid.csv;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes CSV records: write adds a field to the current record, endRecord ends the line. A field
 * holding the delimiter, a quote or a line break is quoted, with quotes doubled (RFC 4180).
 */
public class CsvWriter {
	private final Writer out;
	private final char delimiter;
	/**
	 * True until the first write of a record; it is the only state shared between write and
	 * endRecord.
	 */
	private boolean firstField = true;

	public CsvWriter(Writer out, char delimiter) {
		this.out = out;
		this.delimiter = delimiter;
	}

	public void write(String field) throws IOException {
		if (field == null)
			field = "";
		if (!firstField)
			out.write(delimiter);
		firstField = false;
		// Example with ',': a"b becomes "a""b" and a,b becomes "a,b"; a null field writes nothing
		// between two delimiters.
		if (field.indexOf(delimiter) >= 0 || field.indexOf('"') >= 0 || field.indexOf('\n') >= 0 || field.indexOf('\r') >= 0)
			field = '"' + field.replace("\"", "\"\"") + '"';
		out.write(field);
	}

	public void endRecord() throws IOException {
		out.write("\r\n");
		firstField = true;
	}

	/** Flushes and closes the underlying writer; a failure is only printed. */
	public void close() {
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
