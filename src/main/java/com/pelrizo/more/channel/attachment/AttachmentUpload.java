/*
 * Sends a stored attachment file of an entity record to an external entity action and follows any
 * key change the action returns. The record is found by entityKey, its file is read from the
 * attachments path, and the bytes, attribute name and key are put into formValues before invoke. A
 * missing record, a missing file or a failed read shows an error and goes back.
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.database.LoginSession;
import com.pelrizo.more.channel.smart.model.ModelStore;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.query.EntitySynchronizer;

/**
 * Action to insert attachment content into database through an external entity action.
 */
public class AttachmentUpload extends FlowForm
{
  @Override
  public String getLabel()
  {
    return this.setFlowName("upload");
  }
  
  @Override
  public boolean saveAndReturn()
  {
    entity = getValue("entity", "document");  //$NON-NLS-1$  //$NON-NLS-2$ 
    String entityKeyValue = getValue("entityKeyValue"); //$NON-NLS-1$  
    // At most one record is fetched, and only the first is used.
    Sequence list = getProfiler().findByField(entity, entityKey, entityKeyValue, 1);
    if (list != null && list.count()!=0)
    {
      Dictionary2 map = (Dictionary2) list.get(0);
      String attachAtt = getValue("attachFileNameAttribute", "attachfilename"); //$NON-NLS-1$ //$NON-NLS-2$
      String tmpUrl = (String) map.get(attachAtt);
      String attachFileName = LoginSession.accountAttachmentsPath(getKernel())+entity+"."+(String)map.get("code")+"."+tmpUrl;  //$NON-NLS-1$  //$NON-NLS-2$  
      if (FileAccess.isFile(attachFileName))
      {
        byte[] bytes = null;
        try
        {
          bytes = FileAccess.readBytes(attachFileName);
        }
        catch (Exception e)
        {
          // After a read error bytes stays null, so the check below goes back instead of invoking.
          context.getChannel().showErrorText(e.getMessage());
        }
        
        if (bytes == null)
        {
          back();
          return super.saveAndReturn();
        }
        
        Dictionary2 attachment = new Hashtable();
        attachment.put("name", tmpUrl);  //$NON-NLS-1$
        attachment.put("data", bytes);  //$NON-NLS-1$
        // attachmentData pairs the stored file name with the raw bytes read from disk.
        formValues.put("attachmentData", attachment);  //$NON-NLS-1$
        formValues.put("attachFileNameAttribute", attachAtt);  //$NON-NLS-1$
        formValues.put("entityKeyValue", entityKeyValue);  //$NON-NLS-1$
        ServiceResponse response = invoke(-1, getFlag("showError", true)); //$NON-NLS-1$
        if (!response.isSuccess())
        {
          setError(response.getStatus(), response.getDescription());
          // The error is recorded first; the exception then ends the save and reaches the caller.
          throw new RuntimeException("Invoke response is not success."); //$NON-NLS-1$
        }
        returnValue = ((Dictionary2)(response.getResults().get(0))).get(entityKey);
        // Example: record code A7 and returned key 1042 differ, so the record gets code 1042 and
        // oversion 1, references to A7 are rewritten to 1042, and the file moves from
        // entity.A7.name to entity.1042.name.
        if (!((String)returnValue).equals(map.get("code")))  //$NON-NLS-1$
        {
          Dictionary2 map1 = new Hashtable();
          map1.put("id", ValueUtils.toInt(map.get("id"))); //$NON-NLS-1$  //$NON-NLS-2$  
          map1.put("code", returnValue); //$NON-NLS-1$
          map1.put("oversion", "1"); //$NON-NLS-1$ //$NON-NLS-2$  
          getProfiler().updateRecord(entity, map1);
          EntitySynchronizer.updateReferences(entity, new ArrayList(new Object[]{map.get("code")}), //$NON-NLS-1$
              new ArrayList(new Object[]{returnValue}), ((ModelStore)context.getFlowModel()).getReferenceAttributes(entity), getProfiler());
          FileAccess.moveFile(attachFileName, LoginSession.accountAttachmentsPath(getKernel())+entity+"."+returnValue+"."+tmpUrl);  //$NON-NLS-1$  //$NON-NLS-2$  
        }
        return super.saveAndReturn();
      }
      // Reached only when the record exists but its file does not.
      context.getChannel().showErrorText(this.translateMessage("File does not exist")); //$NON-NLS-1$
    }
    else
    {
      context.getChannel().showErrorText(this.translateMessage("Document entry does not exist"));  //$NON-NLS-1$
    }
    back();  
    return super.saveAndReturn();
  }
}
