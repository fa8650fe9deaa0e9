/*
 * Drives a spreadsheet-style export through operation names sent to execute. The "instance"
 * operation builds a writer from the subclass's newWriter and returns it; the caller must pass
 * that writer back as the "instance" parameter on each later operation, since the connector keeps
 * no writer between calls. Write operations map onto writer methods and return null, and "close"
 * finishes the file. Exceptions in these operations are printed and not thrown.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.graphics.Bitmap;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.connector.Connector;
import com.pelrizo.more.channel.javaandroid.connectors.writer.ExporterBase;
import com.pelrizo.more.util.java.StringUtils;

import java.io.File;

public abstract class FileExportConnector extends Connector

	{public FileExportConnector ()
		{
		}

	/**
	 * Must return a new writer on each call; "suggestedMimeType" builds one just to ask its MIME
	 * type.
	 */
	public abstract ExporterBase newWriter ();

	@Override
	public Object execute (String operation, Dictionary2 params)
		{
		ExporterBase instance = null;
		if (params != null) instance = ((ExporterBase) params.get("instance"));

		Object result = null;

		// The sheet name comes from "language"; a missing "path" falls back to a temporary file
		// named from the title and the writer's extension.
		if ("instance".equals(operation))
			{
			instance = newWriter();
			instance.setSheetName((String) params.get("language"));
			instance.setTitle((String) params.get("title"));
			instance.setPath((String) params.get("path"));
			if (instance.getPath() == null) instance.setPath(createTempFilePath(instance.getTitle(), instance.getExtension()));
			result = instance;
			}
		else if ("writeHeaderRow".equals(operation)) try
			{
			instance.writeSafely((Sequence) params.get("values"));
			}
		catch (Exception exception)
			{
			exception.printStackTrace();
			}

		else if ("writeSectionHeader".equals(operation)) try
			{
			instance.writeTitleSection((String) params.get("name"));
			}
		catch (Exception exception)
			{
			exception.printStackTrace();
			}
		else if ("writeFieldRow".equals(operation)) try
			{
			instance.writeIfPresent((Sequence) params.get("values"));
			}
		catch (Exception exception)
			{
			exception.printStackTrace();
			}

		else if ("writeRow".equals(operation)) try
			{
			instance.writeData((Sequence) params.get("values"));
			}
		catch (Exception exception)
			{
			exception.printStackTrace();
			}

		else if ("writeFooterRow".equals(operation)) try
			{
			instance.writeData((Sequence) params.get("values"));
			}
		catch (Exception exception)
			{
			exception.printStackTrace();
			}

		else if ("writeImage".equals(operation)) try
			{
			instance.setBitmap((Bitmap) params.get("image"));
			}
		catch (Exception exception)
			{
			exception.printStackTrace();
			}

		else if ("close".equals(operation)) try
			{
			instance.close();
			}
		catch (Exception exception)
			{
			exception.printStackTrace();
			}

		else if ("filePath".equals(operation)) result = instance.getPath();

		else if ("suggestedMimeType".equals(operation)) result = newWriter().getMimeType();

		return result;
		}

	/**
	 * Spaces in the title become underscores, and padLeft is applied with width 3 because
	 * createTempFile rejects prefixes shorter than three characters. The file lands in the default
	 * temporary directory and is made readable by others with chmod 755. Any failure is printed
	 * and yields null.
	 */
	public String createTempFilePath (String title, String extension)
		{
		String returnValue = null;

		try
			{
			File file = File.createTempFile(
			        StringUtils.padLeft(StringUtils.replace(title, " ", "_"), 3, '0'),
			        "." + extension);
			Runtime.getRuntime().exec("chmod 755 " + file.getPath());
			returnValue = file.getAbsolutePath();
			}
		catch (Exception exception)
			{
			exception.printStackTrace();
			}

		return returnValue;
		}

	}
