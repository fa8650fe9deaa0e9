/*
 * Creates a record through the inherited create step, then stores one or more attachment files in
 * the account attachments folder. Each stored file name is written back to the new record. Content
 * arrives either as bytes, which are written directly, or as a path, which is copied within the
 * folder. When upload is flagged, an upload field is run for the attachment. A failed upload rolls
 * back the record and the local file unless the upload is optional. syncAttachment captures the
 * name column used as the extension for copied files.
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.action.CreateChannel;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.database.LoginSession;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.rules.QueryRules;

/**
 * FormField for save entity fields and attachments.
 */
public class CreateAttach extends CreateChannel {

    private final static Logger log = new Logger();
    /**
     * Set by syncAttachment and read when building the source path for path values. An empty value
     * means no extension is appended.
     */
    private String fileNameColumn;

    public CreateAttach() {
    }

    @Override
    public String getLabel() {
        return setFlowName("createattach");
    }

    @Override
    public boolean saveAndReturn() {

        // The create must run first, because returnValue (the new record's key) names the stored
        // file and selects the record to update.
        super.saveAndReturn();

        if (!FileAccess.canRead(LoginSession.accountAttachmentsPath(getKernel()))) {
            FileAccess.makeDirectories(LoginSession.accountAttachmentsPath(getKernel()));
        }

        // multiple files to attach; only the first one has a default attribute
        int i = 0;
        // Later attributes are read as attachFileNameAttribute.1, .2 and so on. Example: if .1 is
        // set and .2 is missing, two attributes are processed.
        String fileNameAttribute = getValue("attachFileNameAttribute." + i, "attachfilename");
        while (fileNameAttribute != null) {
            Object value = formValues.get(fileNameAttribute);

            String name;
            String fullFileDestName = null;
            if (value instanceof byte[]) {// binary content
                name = (String) returnValue;

                fullFileDestName = LoginSession.accountAttachmentsPath(getKernel()) + entity + "." + returnValue + "." + name;
                FileAccess.writeBytes(fullFileDestName, (byte[]) value);

            } else {// path of an existing file
                // Example: value reports/a and column pdf give the folder path followed by
                // reports/a.pdf. With an empty column, no dot is added.
                String ext = fileNameColumn;
                boolean extIgnore = StringUtils.isEmpty(ext);

                if (extIgnore) {
                    ext = "";
                }

                // final name to save in local storage is from the field column
                String fileName = String.format(extIgnore ? "%s%s%s" : "%s%s.%s",
                        LoginSession.accountAttachmentsPath(getKernel()),
                        value,
                        ext);

                // The stored name is the part after the last separator, so the destination becomes
                // entity.key.name inside the folder.
                name = fileName.substring(fileName.lastIndexOf(FileAccess.getSeparatorChar()) + 1);
                fullFileDestName = LoginSession.accountAttachmentsPath(getKernel()) + entity + "." + returnValue + "." + name;

                FileAccess.copyFile(fileName, fullFileDestName, true);
            }

            // save the filename in the table record
            QueryRules rules = new QueryRules();
            rules.addEqual(entityKey, returnValue);

            Dictionary2 record = new Hashtable();
            record.put(fileNameAttribute, name);

            getProfiler().updateWhere(entity, record, rules);

            // Returning the upload result ends the loop, so when upload is flagged, attributes
            // after this one are not processed.
            if (getFlag("upload", false)) {
                try {
                    AttachmentUpload field = new AttachmentUpload();

                    field.init(new Hashtable(), getContext());
                    field.loadEntityState();

                    field.setVariable("entityKeyValue", returnValue, 0);
                    field.setVariable("attachFileNameAttribute", fileNameAttribute, 0);
                    
                    // The upload field shows errors only when the upload is not optional.
                    field.setValue("showError", !getFlag("uploadOptional", false));

                    return field.saveAndReturn();
                } catch (Exception e) {
                    // If an optional upload throws, the record and the local file stay in place
                    // and success is reported.
                    if (getFlag("uploadOptional", false)) {
                        return true;
                    }

                    Logger.error(log, "The attachment can't be uploaded. Rollback CreateAttach.", e);

                    // The rollback removes the new record by its key and deletes the written or
                    // copied file, then shows an error and steps back.
                    getProfiler().deleteByField(entity, entityKey, returnValue);

                    if (FileAccess.isFile(fullFileDestName)) {
                        FileAccess.delete(fullFileDestName);
                    }

                    context.getChannel().showErrorText(translateMessage("This attachment can't be uploaded."));
                    back();
                }
            }

            i++;
            fileNameAttribute = getValue("attachFileNameAttribute." + i, null);
        }

        return true;
    }

    /**
     * Keeps the name column of the synced attachment so that saveAndReturn can use it as the
     * extension of copied files.
     */
    @Override
    protected Dictionary2 syncAttachment(FormField field, Dictionary2 v, String fileNameAttribute, String nameColumn) {

        Dictionary2 result = super.syncAttachment(field, v, fileNameAttribute, nameColumn);
        fileNameColumn = (String) result.get("name");
        return result;
    }
}
