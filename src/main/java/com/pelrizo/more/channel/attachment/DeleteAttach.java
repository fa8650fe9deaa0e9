/*
 * Deletes a record's local attachment file before the inherited child-entity delete runs. The
 * record is looked up in the entity (document by default) by deleteCode, and then a service is
 * invoked. If the service fails, an error is shown and the flow steps back without deleting
 * anything. On success, the file named from the entity, the code and the stored file name is
 * removed. The inherited delete then handles child records and their attachments.
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.database.LoginSession;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.ServiceResponse;

/**
 * FormField for delete entity fields and attachments.
 */
public class DeleteAttach extends ChildEntityAction {

    public DeleteAttach() {
    }

    @Override
    public String getLabel() {
        return setFlowName("deleteattach");
    }

    @Override
    public boolean saveAndReturn() {

        entity = getValue("entity", "document");

        String deleteCode = getValue("deleteCode");

        Sequence list = getProfiler().findByField(entity, "code", deleteCode, 1);
        // When no record has the given code, the service is skipped and only the inherited delete
        // runs.
        if (list != null && list.count() > 0) {
            Dictionary2 record = (Dictionary2) list.get(0);

            ServiceResponse response = invokeService();

            if (!response.isSuccess()) {
                context.getChannel().showErrorText(translateMessage(response.getDescription()));

                back();

                return false;
            }

            if (FileAccess.canRead(LoginSession.accountAttachmentsPath(getKernel()))) {
                FileAccess.delete(LoginSession.accountAttachmentsPath(getKernel()) + entity + "." + record.get("code") + "."
                        + record.get(getValue("attachFileNameAttribute", "attachfilename")));
            }
        }

        return super.saveAndReturn();
    }
}
