/*
 * Export connector "xlsexport". Each newWriter call gives a new ExcelTableWriter to produce its
 * files.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

public class XlsExportConnector extends FileExportConnector {

	@Override
	public String getName() {
		return "xlsexport";
	}

	@Override
	public com.pelrizo.more.channel.javaandroid.connectors.writer.ExporterBase newWriter() {
		return new com.pelrizo.more.channel.javaandroid.connectors.writer.ExcelTableWriter();
	}
	
	
}
