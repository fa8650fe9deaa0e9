/*
 * Fetches an attachment's data from a service, writes it into the account attachments folder and
 * records the file name on the matching local record. Before writing, the destination is checked
 * to stay inside that folder. The local record is found by entityCode and entityKey. If it exists,
 * it is updated and references to its old code are rewritten to the service's code; otherwise a
 * new record is inserted. The service's code becomes the return value.
 */
package com.pelrizo.more.channel.attachment;

import java.io.File;
import java.io.IOException;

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
 * FlowForm to Download Attachment Uploaded.
 *
 */
public class Download extends FlowForm {
    
    public Download() {

    }

    @Override
    public String getLabel() {
        return setFlowName("download");
    }

    /**
     * read the file data from the attachment service and save it in the
     * local attachments directory.
     */
    @Override
    public boolean saveAndReturn() {

        entity = getValue("entity", "document");

        formValues.put("entityKeyValue", getRawValue("entityKeyValue"));

        ServiceResponse response = invokeService();
        if (!response.isSuccess()) {
            context.getChannel().showErrorText(translateMessage("mbpm-getfileerror"));
            // The error is shown and true is returned, and nothing is written.
            return true;
        }

        // Only the first result is used; it must carry code, attachfilename and data.
        Dictionary2 recordToUpdate = (Dictionary2) response.getResults().get(0);

        String code = (String) recordToUpdate.get("code");
        String fileNameAttribute = getValue("attachFileNameAttribute", "attachfilename");
        String fileName = (String) recordToUpdate.get("attachfilename");
        byte[] data = (byte[]) recordToUpdate.get("data");

        if (!FileAccess.canRead(LoginSession.accountAttachmentsPath(getKernel()))) {
            FileAccess.makeDirectories(LoginSession.accountAttachmentsPath(getKernel()));
        }

        String attachmentsPath = LoginSession.accountAttachmentsPath(getKernel());
        String destFileName = attachmentsPath + entity + "." + code + "." + fileName;
        // The file name comes from the service, so a name such as ../x would resolve outside the
        // folder. Such paths are rejected before anything is written.
        if (!isInsideFolder(attachmentsPath, destFileName)) {
            context.getChannel().showErrorText(translateMessage("mbpm-getfileerror"));
            return true;
        }

        FileAccess.writeBytes(destFileName, data);

        // The entity is reassigned here: the file was named with the entity setting, while the
        // record lives in entityCode. Both default to document.
        entity = getValue("entityCode", "document");
        String entityKey = getValue("entityKey", "code");
        String entityKeyValue = getValue("entityKeyValue");

        Sequence list = getProfiler().findByField(entity, entityKey, entityKeyValue, 1);

        Dictionary2 record = new Hashtable();
        record.put("code", code);
        record.put(fileNameAttribute, fileName);

        if (list != null && list.count() != 0) {
            // The record written carries the existing row's id together with the service's code
            // and file name, so the local code may change.
            record.put("id", ValueUtils.toInt(((Dictionary2) list.get(0)).get("id")));

            getProfiler().updateRecord(entity, record);

            // Update references values
            ArrayList oldVals = new ArrayList();
            oldVals.add(((Dictionary2)list.get(0)).get("code"));
            ArrayList newVals = new ArrayList();
            newVals.add(recordToUpdate.get("code"));
            // The old and new codes are single-element lists matched by position, so every
            // reference attribute holding the old local code moves to the service's code.
            EntitySynchronizer.updateReferences(entity, oldVals, newVals, ((ModelStore)context.getFlowModel()).getReferenceAttributes(entity), getProfiler());
        }
        else getProfiler().insert(entity, record);

        returnValue = recordToUpdate.get("code");

        return super.saveAndReturn();
    }

    /**
     * Resolves both paths to canonical form, which removes .. segments and resolves symbolic
     * links. It then requires the target to start with the folder followed by a separator.
     * Example: folder /a and path /a/b.txt pass, while /ab/c.txt fails because the prefix is /a/.
     * A null or empty folder means the working directory, and any IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder == null || folder.length() == 0 ? "." : folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
