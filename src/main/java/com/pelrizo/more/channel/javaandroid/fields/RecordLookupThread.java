/*
 * Background thread that looks up a record by code in an entity, both read from the given data
 * under entity and record. On a match it stores the entity and the result sequence as page
 * variables and posts a refresh through the owner. With no match it only logs a debug message.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.logging.Logger;

class RecordLookupThread extends Thread {

    final ActionLabelField owner;
    final Dictionary2 data;

    RecordLookupThread(ActionLabelField owner, String name, Dictionary2 data) {
        super(name);
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        String entity = (String)data.get("entity");
        String code = (String)data.get("record");
        Sequence seq = owner.getPage().getProfilerFor(String.valueOf(this.getId())).findByField(entity,"code",code,1);
        if (seq != null && seq.count()>0) {
            owner.getPage().setVariable("selectedEntity",entity,-1);
            owner.getPage().setVariable("selectedRecord",seq,-1);
            owner.postLater(new RefreshRunnable(this));
        } else {
            Logger.debug(ActionLabelField.log, "ActionLabel: No records found with code '%s' in entity '%s'",code,entity);
        }
    }

}
