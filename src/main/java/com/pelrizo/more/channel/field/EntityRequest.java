package com.pelrizo.more.channel.field;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.kernel.AnalyticsBase;
import com.pelrizo.more.util.java.kernel.Variables;

import java.util.List;

/**
 * Request data captured from a caller, with copies of its variables and records.
 */
public class EntityRequest {

    /** Owning kernel channel. */
    final KernelChannel session;
    /** Entity name. */
    public final String entityName;
    /** Entity key. */
    public final String entityKey;
    /** Commit flag. */
    public final boolean autoCommit;
    /** Copy of the caller's variables. */
    public final Variables variables;
    /** Copy of the records. */
    public final Sequence records;
    /** Identifiers of the given keys. */
    public final List keyIds;

    /**
     * Creates a request.
     *
     * @param channel owning kernel channel.
     * @param entity entity name.
     * @param key entity key.
     * @param commit commit flag.
     * @param vars request variables.
     * @param recordList records to copy.
     * @param keys optional items whose identifiers are kept.
     */
    public EntityRequest(KernelChannel channel, String entity, String key,
            boolean commit, Variables vars, Sequence recordList, Sequence keys) {
        this.session = channel;
        this.entityName = entity;
        this.entityKey = key;
        this.autoCommit = commit;
        // Variables and records are stored in new containers built from the arguments.
        this.variables = new Variables(vars);
        this.records = new ArrayList(recordList);
        this.keyIds = new java.util.ArrayList();
        // With null keys, keyIds stays empty.
        if (keys != null) {
            for (int i = 0; i < keys.count(); i++) {
                // Every key must be an AnalyticsBase or the cast throws ClassCastException; only
                // its id is kept.
                this.keyIds.add(((AnalyticsBase)keys.get(i)).getId());
            }
        }

    }
}
