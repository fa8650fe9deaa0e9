/*
 * Deletes records from the entity store under query rules. If an entity is configured, only that
 * entity is cleaned. If none is set, each entity listed as entity.0, entity.1 and so on is
 * cleaned, with rules read from that entity's own prefix.
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.more.channel.database.StoreAwareTask;
import com.pelrizo.more.util.java.rules.QueryRules;

/**
 * FormField for delete records in entity store.
 * 
 */
public final class CleanupDb extends StoreAwareTask {

    public CleanupDb() {
    }

    @Override
    public String getLabel() {
        return setFlowName("cleanupdb");
    }

    @Override
    public boolean saveAndReturn() {

        if (entity == null) {
            int e = 0;
            while (hasValue("entity." + e)) {
                // The entity field is overwritten on each pass, so after the loop it holds the
                // last listed entity, and the list stops at the first missing index.
                entity = getValue("entity." + e);

                QueryRules rules = newRules(entity);
                getEntityStore().deleteWhere(entity, rules);

                e++;
            }
        } else {
            QueryRules rules = newRules();
            getEntityStore().deleteWhere(entity, rules);
        }

        return super.saveAndReturn();
    }
}
