/*
 * Saves a replaced attachment file for an entity record and shows stored attachments when the
 * record is loaded. Both methods walk the attributes named attachFileNameAttribute.0, .1 and so on
 * until one is missing. Stored files are named attachments path + entity + "." + key + "." + file
 * name. Saving deletes the old file, copies in the new one and updates the record by its id, or
 * hands over to AttachmentUpload when the upload flag is set.
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.action.UpdateAction;
import com.pelrizo.more.channel.database.LoginSession;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

/**
 * Flow to update the attachments of an entity record.
 */
public class AttachmentUpdate extends UpdateAction
{
  @Override
  public String getLabel()
  {
    return this.setFlowName("updateattach");
  }
  
  @Override
  @SuppressWarnings("unchecked")
  public boolean saveAndReturn()
  {
    // The superclass save runs first, before any attachment file is deleted or copied.
    super.saveAndReturn();
    
    String attachAtt = getValue("attachFileNameAttribute."+0, "attachfilename"); //$NON-NLS-1$ //$NON-NLS-2$ 
    // Only index 0 has a default (attachfilename); a missing later index gives null and ends the
    // loop.
    for (int idx = 0; attachAtt != null; idx++)
    {
      String tmpUrl = (String) formValues.get(attachAtt);
      if (!StringUtils.isEmpty(tmpUrl))
      {
        // Keeps the text after the last separator, e.g. /tmp/x/report.pdf gives report.pdf; with
        // no separator lastIndexOf gives -1 and the whole string is kept.
        String fileName = tmpUrl.substring(tmpUrl.lastIndexOf(FileAccess.getSeparatorChar()) + 1);
        final String cod = (String) ((Dictionary2)((Sequence)inputValue).get(0)).get("code");  //$NON-NLS-1$
        final String att = (String) ((Dictionary2)((Sequence)inputValue).get(0)).get(attachAtt);
        final String oldTmpUrl = att.substring(att.lastIndexOf(FileAccess.getSeparatorChar()) + 1);
        // The old file sits under the record's previous code and stored name, e.g.
        // document.42.old.pdf, and is removed only if it exists.
        String attachFileName1 = LoginSession.accountAttachmentsPath(getKernel())+entity+"."+cod+"."+oldTmpUrl;         //$NON-NLS-1$ //$NON-NLS-2$ 
        if (FileAccess.isFile(attachFileName1))
        {
          FileAccess.delete(attachFileName1);  
        }
        // The new copy is named with the key in returnValue rather than the old code, so file name
        // and key stay in step.
        attachFileName1 = LoginSession.accountAttachmentsPath(getKernel())+entity+"."+returnValue+"."+fileName;  //$NON-NLS-1$  //$NON-NLS-2$  
        FileAccess.copyFile(tmpUrl, attachFileName1, true);  
        Dictionary2 row = new Hashtable();
        row.put(entityKey, returnValue);
        row.put(attachAtt, fileName);
        // updateRecord finds the row by its id, as in the upload and download flows.
        row.put("id", ValueUtils.toInt(((Dictionary2)((Sequence)inputValue).get(0)).get("id")));
        getProfiler().updateRecord(entity, row);
        
        // With the upload flag set, the remaining attributes are skipped and the upload flow's
        // result becomes the return value.
        if (getFlag("upload", false)) //$NON-NLS-1$ 
        {
          AttachmentUpload uploadAction = new AttachmentUpload();
          uploadAction.init(new Hashtable(), getContext());
          
          // The upload save reads entityKeyValue and attachFileNameAttribute through getValue, so
          // both are set before it is called.
          uploadAction.loadEntityState();
          uploadAction.setVariable("entityKeyValue", returnValue, 0);  //$NON-NLS-1$
          uploadAction.setVariable("attachFileNameAttribute", attachAtt, 0);  //$NON-NLS-1$
          
          return uploadAction.saveAndReturn();
        }
       
        // Without upload, the attribute's value becomes a filename/url map that points at the
        // temporary file.
        Dictionary2 map = new Hashtable();
        map.put("filename", fileName); //$NON-NLS-1$
        map.put("url", tmpUrl); //$NON-NLS-1$
        setValue(attachAtt, map);
      }
      attachAtt = getValue("attachFileNameAttribute."+(idx+1), null); //$NON-NLS-1$ 
    }
    return true;
  }
  
  @Override
  @SuppressWarnings("unchecked")
  public boolean loadEntityState()
  {
    boolean ret = super.loadEntityState();
    String attachAtt = getValue("attachFileNameAttribute."+0, "attachfilename"); //$NON-NLS-1$ //$NON-NLS-2$
    for (int idx = 0; attachAtt != null; idx++)
    {
      String tmpUrl = (String) ((Dictionary2)((Sequence)inputValue).get(0)).get(attachAtt);
      String fileName = tmpUrl.substring(tmpUrl.lastIndexOf(FileAccess.getSeparatorChar()) + 1);
      // url joins the attachments path, entity, current key value and the stored name from the
      // record; filename is only the last path part of that stored name.
      String value = LoginSession.accountAttachmentsPath(getKernel())+entity+"."+getEntityKeyValue()+"."+tmpUrl;  //$NON-NLS-1$
      Dictionary2 map = new Hashtable();
      map.put("filename", fileName); //$NON-NLS-1$
      map.put("url", value);  //$NON-NLS-1$
      setValue(attachAtt, map);
      attachAtt = getValue("attachFileNameAttribute."+(idx+1), null);
    }
    return ret;
  }
}
