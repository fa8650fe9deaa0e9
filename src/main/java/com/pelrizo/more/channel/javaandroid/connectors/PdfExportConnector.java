/*
 * Plugs PdfTableWriter into FileExportConnector through newWriter and reports the connector name
 * "pdfexport".
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import com.pelrizo.more.channel.javaandroid.connectors.writer.ExporterBase;
import com.pelrizo.more.channel.javaandroid.connectors.writer.PdfTableWriter;

public class PdfExportConnector extends FileExportConnector {

	@Override
	public ExporterBase newWriter() {
		return new PdfTableWriter();
	}

	@Override
	public String getName() {
		return "pdfexport";

	}
}
