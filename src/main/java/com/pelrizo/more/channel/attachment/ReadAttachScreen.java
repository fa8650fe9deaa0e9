package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.action.ReadAction;
import com.pelrizo.more.channel.database.LoginSession;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.StringUtils;

/**
 * This class represents a screen to read attachment(s)
 *
 */
public class ReadAttachScreen extends ReadAction
{
	@Override
	public String getLabel() {
		return setFlowName("readattach");
	}

	@Override
	public boolean loadEntityState()
	{
		// Load attachment list
		super.loadEntityState();

		// Load attachments from this record
		if (returnValue != null && ((Sequence)returnValue).count() != 0)
		{
			// for each attach, download it
			int attachCount = 0;
			// Attribute names come from attachFileNameAttribute.0, .1, and so on. Only index 0
			// defaults to "attachfilename"; later indexes default to null, which ends the loop.
			String attachAttribute = getValue(StringUtils.replace("attachFileNameAttribute.$d", "$d", attachCount + ""), "attachfilename");

			while (attachAttribute != null)
			{
				// Every attachment is read from the first record only.
				String fullAttachFilename = (String) ((Dictionary2)((Sequence)returnValue).get(0)).get(attachAttribute);
				// Attachment path by record key
				String filePath = LoginSession.accountAttachmentsPath(getKernel()) + getEntityKeyValue() + "." +  fullAttachFilename;

				// First path is key.filename, the fallback is entity.key.filename, and the
				// fallback path is kept when neither exists.
				if(!FileAccess.isFile(filePath))
				{
					// Try the path prefixed with the entity name
					filePath = LoginSession.accountAttachmentsPath(getKernel()) + entity + "." + getEntityKeyValue() + "." +  fullAttachFilename;
				}

				// Download the attachment if it is missing locally
				if(!FileAccess.isFile(filePath) && getFlag("downloadOnMiss", true))
				{
					Download gas = new Download();
					gas.init(new Hashtable(), getContext());
					gas.setValue("entity", entity);
					gas.setVariable("entityKeyValue", ((Dictionary2)((Sequence)returnValue).get(0)).get("code"), 0);
					gas.setVariable("attachFileNameAttribute", attachAttribute, 0);
					gas.saveAndReturn();
				}

				// Empty file names are not published as values.
				if (!StringUtils.isEmpty(fullAttachFilename))
				{
					Dictionary2 fileData = new Hashtable();
					fileData.put("filename", fullAttachFilename);
					fileData.put("url", filePath);
					setValue(attachAttribute, fileData);
				}
				// Obtain next attachment file name
				attachAttribute = getValue(StringUtils.replace("attachFileNameAttribute.$d", "$d", ++attachCount + ""), null);
			}
		}
		else
		{
			// no attachment
			context.getChannel().showErrorKey(translateMessage("mbpm-seler"));
			// With no record the screen reports the error and steps back.
			back();
		}

		return true;
	}

	@Override
    protected boolean usesCustomSource ()
    {
        return true;
    }
}
