/*
 * Binds the export operations of FileExportConnector to CSV output under the name "csvexport".
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import com.pelrizo.more.channel.javaandroid.connectors.writer.CsvExporter;
import com.pelrizo.more.channel.javaandroid.connectors.writer.ExporterBase;

public class CsvExportConnector extends FileExportConnector

	{
	
	public CsvExportConnector ()
		{}

	/**
	 * type attribute
	 */
	@Override
	public String getName ()
		{
		return "csvexport";
		}

	/**
	 * Called for each "instance" and "suggestedMimeType" operation, so each gets a fresh
	 * CsvExporter.
	 */
	@Override
	public ExporterBase newWriter ()
		{
		return new CsvExporter();
		}

	}
