/*
 * Opens attachment files through an external viewer: each entry point resolves a MIME type from
 * the file's extension, asks the "openfile" connector in ConnectorRegistry for an Intent, and
 * starts it if one comes back. saveAndOpenFile first writes the bytes into the external cache
 * directory. saveAndReturn looks up the attachment record and locates its file in the account
 * attachments folder before handing it to openFile.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.connector.ConnectorRegistry;
import com.pelrizo.more.channel.database.LoginSession;
import com.pelrizo.more.channel.attachment.OpenAttachScreen;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.logging.Logger;

import java.util.Locale;

@SuppressLint("DefaultLocale")
public class AttachmentOpener extends OpenAttachScreen
{
	private static Logger log;

	static {
		log = new Logger();
	}

	/**
	 * The MIME lookup uses only the text after the first separator, while the Intent receives the
	 * full path. A null filename, or a null Intent from the connector, does nothing.
	 */
	public static void openFile(String filename, Context context)
	{
		if(filename != null)
		{
			String name = filename.substring(filename.indexOf(FileAccess.getSeparatorChar()) + 1);

			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(name));

			Dictionary2 row = new Hashtable();

			row.put("path", filename);
			row.put("mimeType", mime);

			Intent it = (Intent)ConnectorRegistry.execute("openfile", "execute", row);

			if(it != null)
			{
				// NEW_TASK lets the Intent start from a context that may not be an Activity.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}
		}
	}

	public static void saveAndOpenFile(String fileName, byte[] content, Context androidContext)
	{
		if(fileName != null && content != null)
		{
			String path = androidContext.getExternalCacheDir().getAbsolutePath() + FileAccess.getSeparatorChar() + fileName;

			FileAccess.writeBytes(path, content);

			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(fileName));

			Dictionary2 row = new Hashtable();

			row.put("path", path);
			row.put("mimeType", mime);

			Intent it = (Intent)ConnectorRegistry.execute("openfile", "execute", row);

			if(it != null)
			{
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				androidContext.startActivity(it);
			}
		}
	}

	/**
	 * Cuts up to each dot recursively and lowercases what follows the last one: "report.v2.PDF"
	 * becomes "v2.PDF", then "pdf". A name with no dot, such as "README", yields "readme", because
	 * indexOf returns -1 and substring(0) keeps it whole.
	 */
	protected static String getExtension(String filename)
	{
		filename = filename.substring(filename.indexOf(".") + 1);

		if(filename.contains("."))
			return getExtension(filename);
		else
			return filename.toLowerCase(Locale.US);
	}

	public boolean saveAndReturn()
	{
		entity = getValue("entity", "document");

		Sequence results = getProfiler().findByField(entity, entityKey, getValue("entityKeyValue"), 1);

		if(results != null && results.count() > 0)
		{
			Dictionary2 row = (Dictionary2) results.get(0);

			String filecode = (String) row.get("code");
			String filename = (String) row.get(getValue("attachFileNameAttribute", "attachfilename"));

			Logger.info(log, "Open file with code '" + filecode + "' and filename '" + filename + "'");

			// A record with code "17" and filename "a.pdf" is tried first as "17.a.pdf" in the
			// attachments folder, then as "document.17.a.pdf" with the default entity. The file is
			// opened only if one of them exists, and the base save runs either way.
			String path = LoginSession.accountAttachmentsPath(getKernel()) + filecode + "." + filename;

			if(FileAccess.isFile(path) == false)
				path = LoginSession.accountAttachmentsPath(getKernel()) + entity + "." + filecode + "." + filename;

			if(FileAccess.isFile(path))
				openFile(path, (Context) getContext().getChannelConfig());
		}

		return super.saveAndReturn();
	}

	public boolean loadEntityState()
	{
		return super.loadEntityState();
	}
}
