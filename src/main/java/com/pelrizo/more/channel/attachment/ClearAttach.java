/*
 * Deletes the local attachment files of the records that match query rules loaded from the context
 * variables. Each file path is built from the account attachments folder, the entity name, the
 * record code and the stored file name.
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.database.LoginSession;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.rules.QueryRules;

/**
 * FormField for delete the local attachment files of an entity.
 */
public class ClearAttach extends FlowForm {

    public ClearAttach() {
    }

    @Override
    public String getLabel() {
        return setFlowName("clearattach");
    }

    @Override
    public boolean saveAndReturn() {

        // The entity defaults to document when none is configured.
        entity = getValue("entity", "document");

        // When the attachments folder cannot be read, no query runs and no file is deleted.
        if (FileAccess.canRead(LoginSession.accountAttachmentsPath(getKernel()))) {
            QueryRules rules = new QueryRules();
            rules.loadFrom(getContext().getVariables());

            Sequence list = getProfiler().findWhere(entity, rules);

            String fileNameAttribute = getValue("attachFileNameAttribute", "attachfilename");
            for (int i = 0; i < list.count(); i++) {
                Dictionary2 record = (Dictionary2) list.get(i);

                // Example: entity document, code 42 and stored name a.pdf give a path ending in
                // document.42.a.pdf. Only the files are removed here; the records stay.
                FileAccess.delete(LoginSession.accountAttachmentsPath(getKernel()) + entity + "." + record.get("code") + "."
                        + record.get(fileNameAttribute));
            }
        }

        return super.saveAndReturn();
    }

}
