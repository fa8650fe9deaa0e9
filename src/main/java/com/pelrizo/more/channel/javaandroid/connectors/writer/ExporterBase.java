/*
 * Abstract exporter that holds the title, path and sheet name shared by format-specific
 * subclasses. `setPath` both stores the path and opens the file, so giving a non-null path is what
 * starts an export. `setBitmap` does nothing here and can be overridden by formats that embed
 * images.
 */
package com.pelrizo.more.channel.javaandroid.connectors.writer;

import android.graphics.Bitmap;

import com.pelrizo.java.util.Sequence;

import java.io.File;
import java.io.IOException;

import jxl.write.WriteException;

public abstract class ExporterBase {
	protected String title;
	protected String path;
	protected String sheetName;
	
	public void setSheetName(String sheet) {
		sheetName = sheet;
	}
	
	abstract  public File getFile();
	
	abstract public String getMimeType();
	abstract public String getExtension();
	
	public Object getPath() {
	
		return path;
	}
	
	abstract public void close() throws IOException, WriteException;
	public void setBitmap(final Bitmap image) {}
	
	public String getTitle() {
		return title;
	}
	
	abstract public void writeData(Sequence data) throws IOException, WriteException;
	abstract public void writeRows(Sequence data) throws IOException, WriteException;
	
	/**
	 * Skips null and otherwise delegates to `writeData`; `writeSafely` behaves the same way.
	 */
	public void writeIfPresent(Sequence data) throws IOException, WriteException {
		if (data != null)
			writeData(data);
	}
	
	abstract public void open(File file);
	public void writeSafely(Sequence data) throws IOException, WriteException {
		if (data != null)
			writeData(data);
	}
	
	abstract public void writeTitleSection(String title);
	
	public void setPath (final String str) {
		path = str;
		
		// A null path is stored without opening anything.
		if (path != null)
			open(new File(path));
	}
	
	public void setTitle(final String value) {
		title = value;		
	}
}
