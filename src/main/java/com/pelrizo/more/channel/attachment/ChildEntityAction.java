package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.action.ActionState;
import com.pelrizo.more.channel.action.DeleteAction;
import com.pelrizo.more.channel.field.EntityChannel;
import com.pelrizo.more.channel.smart.model.ModelStore;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.rules.QueryRules;

/**
 * Delete action that also deletes the configured child records of the parent
 * record and the attachments of the deleted records.
 */
public class ChildEntityAction extends DeleteAction {

    public ChildEntityAction() {
    }

    @Override
    public boolean saveAndReturn() {

        int c = 0;
        String childEntity;
        while ((childEntity = getValue("child." + c + ".entity")) != null) {
            String childRef = getValue("child." + c + ".ref");

            // get all records related with this key at child table entity.
            QueryRules rules = newRules("child." + c);
            rules.addEqual(childRef, getEntityKeyValue());

            // call a auxiliary method to query related records.
            Sequence list = queryRelated(childEntity, rules);
            if (getProfiler().deleteWhere(childEntity, rules) > 0) {
                // if we have entries then clear any existing attachments
                ((EntityChannel) getProfilerFor(getCode())).deleteAttachments(list);
            }

            c++;
        }

        // query rules
        QueryRules rules = newRules();
        if (rules.getFilters().size() == 0 && hasInput) {
            rules.addEqual(entityKey, getEntityKeyValue());
        }

        // call a auxiliary method to query related records, before they are deleted.
        Sequence list = queryRelated(entity, rules);

        // delete the entity itself
        super.saveAndReturn();

        // test result state before proceed
        if (resultState == ActionState.STATE_SUCCESS) {

            // delete the attachments of the related records
            ((EntityChannel) getProfilerFor(getCode())).deleteAttachments(list);
        }

        // informing the logic result
        String message = null;
        switch (resultState) {
            case ActionState.STATE_IDLE :
                message = translateMessage("Operation canceled.");
            break;
            case ActionState.STATE_SUCCESS :
                message = translateMessage("Operation successful.");
            break;
            default :
                message = translateMessage("Operation failed.");
            break;
        }
        setValue(getCode(), message);

        return true;
    }

    protected Sequence queryRelated(String entityName, QueryRules rules) {

        Sequence attachments = null;
        
        // Get attachment type fields 
        ModelStore model = (ModelStore)(getContext().getFlowModel());
        Sequence attachmentsOfType = model.getAttachmentsOfType(entityName);
        
        if (attachmentsOfType != null && attachmentsOfType.count() != 0) {
            Sequence list = getProfilerFor(getCode()).findWhere(entityName, rules);
            if (list != null && list.count() != 0) {
                
                // collect the values of the attachment fields of all records
                attachments = new ArrayList();
                for(int j = 0; j < list.count(); j++){
                    Dictionary2 record = (Dictionary2)list.get(j);
                    for(int i = 0; i < attachmentsOfType.count(); i++){
                        String attachmentType = (String)record.get((String)attachmentsOfType.get(i));
                        if(!StringUtils.isEmpty(attachmentType)) attachments.add(attachmentType);
                    }
                }
            }
            else attachments = null;
        }
        else attachments = null;

        return attachments;
    }
}
