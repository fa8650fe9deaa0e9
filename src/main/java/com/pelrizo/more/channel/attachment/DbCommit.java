/*
 * A flow form for the database commit step that only supplies the dbcommit flow name and leaves
 * all behavior to FlowForm.
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.more.channel.field.FlowForm;

/**
 * FlowForm for the database commit step.
 * 
 */

public class DbCommit extends FlowForm {

    public DbCommit() {
    }

    @Override
    public String getLabel() {
        return setFlowName("dbcommit");
    }
}
