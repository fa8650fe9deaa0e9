/*
 * Refreshes local attachment files from the attachment entity. When clearAttachments is set, it
 * first removes the files of every attachment record. Then, if the form's rules have filters, it
 * reads only the code column of the matching attachment records and has the database channel read
 * each one.
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.EntityChannel;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.database.DatabaseChannel;
import com.pelrizo.more.util.java.rules.QueryRules;

/**
 * FlowForm to Download Attachments Uploaded.
 * 
 */
public class DownloadAttachments extends FlowForm {

    public DownloadAttachments() {
    }

    @Override
    public String getLabel() {
        return setFlowName("downloadAttachments");
    }

    @Override
    public boolean saveAndReturn() {
        // search remote attachments and read the file data.

        DatabaseChannel profiler = new DatabaseChannel(getContext(), getCode());

        // local upload dir cleanup
        if (getFlag("clearAttachments")) {
            QueryRules rules = new QueryRules();
            Sequence list = profiler.findWhere("attachment", rules);

            profiler.deleteAttachments(list);
        }

        // download
        QueryRules rules = newRules();
        // Without any filter nothing is downloaded, so an unfiltered configuration never fetches
        // every attachment.
        if (rules.getFilters().getCount() > 0) {
            rules.setFieldNames(new String[] {"code"});

            Sequence list = new EntityChannel(getContext(), getCode()).findWhere("attachment", rules);
            for (int i = 0; i < list.count(); i++) {
                profiler.readAttachment((String) ((Dictionary2) list.get(i)).get("code"), true);
            }
        }

        return super.saveAndReturn();
    }

}
