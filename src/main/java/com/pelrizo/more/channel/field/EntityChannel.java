package com.pelrizo.more.channel.field;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.cache.CacheEntry;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.query.QueryEngine;
import com.pelrizo.more.util.java.query.QueryResult;
import com.pelrizo.more.util.java.rules.QueryRules;

/**
 * Query engine that forwards entity operations to the owning kernel channel.
 *
 * <p>Each request carries the operation name and, when a caller name is configured,
 * the caller, the entity and the caller's setting for that operation.</p>
 */
public class EntityChannel extends QueryEngine {
    /** Owning channel session. */
    protected KernelChannel session;
    /** User session taken from the owning channel. */
    protected UserSession kernel;
    /** Caller configuration name sent with each request. */
    protected String callerName;

    /**
     * Creates a gateway channel.
     *
     * @param session active channel session.
     * @param callerName caller configuration name, or null for direct defaults.
     */
    public EntityChannel(KernelChannel session, String callerName) {
        // kernel is set only when a session is given; otherwise it stays null until setKernel is
        // called.
        this.session = session;
        if (this.session != null) {
            this.kernel = this.session.getSink();
        }
        this.callerName = callerName;
    }

    @Override
    /** Not supported; always returns null. */
    public CacheEntry openHandle(String entity, String key) {
        return null;
    }

    /** Does nothing. */
    public void flush() {
    }

    @Override
    /** Updates records through the gateway. */
    public int updateWhere(String entity, Dictionary2 map, QueryRules qr) {
        if (this.callerName != null) {
            // The caller fields are written into the map passed in, so the caller's map is changed
            // by this call.
            map.put("$caller", this.callerName);
            map.put("$operation", "update");
            map.put("$entity", entity);
            // The setting key joins caller name and operation; for caller "app" this puts
            // "app.update" with the session's string value for "app.update".
            map.put(this.callerName + "."+ map.get("$operation"), this.session.getStringValue(this.callerName + "."+ map.get("$operation")));
        }
        Dictionary2 obj = qr.writeTo(map);
        // Returns 1 on any successful call, whatever number of rows changed, and -1 on failure
        // with the status recorded on the session.
        int res = -1;
        ServiceResponse ret = this.session.invoke(obj);
        if (ret.isSuccess()) {
            res = 1;
        } else {
            session.setError(ret.getStatus(), ret.getDescription());
        }
        return res;
    }

    @Override
    /** Updates each row through the gateway, matching on the entity's first key. */
    public int insertRows(String entity, Sequence values, Sequence keys, Sequence ignore) {
        // Holds only the last row's result, so an earlier failure is overwritten by a later
        // success; empty values gives -1.
        int ret = -1;
        int i = 0;
        while (i < values.count()) {
            Dictionary2 obj = (Dictionary2) values.get(i);
            String key = this.getKeyAttribute(entity);
            // The match value is taken from the row itself, and the whole row is also sent as the
            // update map.
            Object val = obj.get(key);
            QueryRules qr = new QueryRules();
            qr.addEqual(key, val);
            // updateWhere adds the caller fields to each row dictionary in values.
            ret = this.updateWhere(entity, obj, qr);
            i++;
        }
        return ret;
    }

    /**
     * Not supported by gateway channels.
     *
     * @return always 0.
     */
    @Override
    public int storeFile(String entity, String args, String parentKey, byte[] data, String callerName) {
        return 0;
    }

    /**
     * Creates an attachment record through the gateway.
     *
     * @param attach attachment metadata to write.
     * @param updateTotals not used.
     * @return inserted attachment metadata, or null on failure.
     */
    public Dictionary2 createAttachment(Dictionary2 attach, boolean updateTotals) {
        Dictionary2 ret = null;
        // Without a "data" entry nothing is sent, no error is recorded and null is returned.
        if (attach != null && attach.get("data") != null) {
            Dictionary2 obj = new com.pelrizo.java.util.Hashtable(attach);
            obj.put("$operation", "createAttachment");
            // Unlike the entity operations, "$operation" is sent even without a caller name, and
            // no "$entity" is added.
            if (this.callerName != null) {
                obj.put("$caller", this.callerName);
                obj.put(this.callerName+ "."+ obj.get("$operation"), this.session.getStringValue(this.callerName+ "."+ obj.get("$operation")));
            }
            ServiceResponse res = this.session.invoke(obj);
            if (!res.isSuccess()) {
                session.setError(res.getStatus(), res.getDescription());
            } else {
                // Only the first result is returned.
                ret = (Dictionary2) res.getResults().get(0);
            }
        }
        return ret;
    }

    @Override
    /** Sends an upgrade request with the given parent key value and returns the first result. */
    public Dictionary2 upgradeRecord(String entity, Object key, Dictionary2 alias) {
        if (this.callerName != null) {
            alias.put("$caller", this.callerName);
            // The request is built in the alias map supplied by the caller, which is changed by
            // this call.
            alias.put("$operation", "upgrade");
            alias.put("$entity", entity);
            alias.put(this.callerName + "."+ alias.get("$operation"), this.session.getStringValue(this.callerName + "."+ alias.get("$operation")));
        }
        // parentKeyValue is always sent, with or without a caller name.
        alias.put("parentKeyValue", key);
        Dictionary2 ret = null;
        ServiceResponse res = this.session.invoke(alias);
        if (res.isSuccess()) {
            ret = (Dictionary2) res.getResults().get(0);
        } else {
            session.setError(res.getStatus(), res.getDescription());
        }
        return ret;
    }

    /**
     * Not supported by gateway channels.
     *
     * @return always null.
     */
    @Override
    public Dictionary2 saveRecord(String entity, byte[] data, String fileName, String contentType, String parentKey, String callerName) {
        return null;
    }

    @Override
    /** Creates each record through the gateway, stopping at the first failure. */
    public Sequence insertAll(String entity, Sequence keys) {
        // Every element of keys must be a Dictionary2; each one is sent as its own create request
        // and is changed in place.
        Sequence ret = new com.pelrizo.java.util.ArrayList();
        int i = 0;
        while (i < keys.count()) {
            Dictionary2 obj = (Dictionary2) keys.get(i);
            if (this.callerName != null) {
                obj.put("$caller", this.callerName);
                obj.put("$operation", "create");
                obj.put("$entity", entity);
                obj.put(this.callerName + "."+ obj.get("$operation"), this.session.getStringValue(this.callerName + "."+ obj.get("$operation")));
            }
            ServiceResponse res = this.session.invoke(obj);
            if (!res.isSuccess()) {
                session.setError(res.getStatus(), res.getDescription());
                // Stops at the first failure; results from the rows before it are still returned.
                break;
            } else {
                ((com.pelrizo.java.util.ArrayList) ret).addRange(res.getResults().elements());
            }
            i++;
        }
        return ret;
    }

    @Override
    /** Finds records through the gateway. */
    public Sequence findWhere(String entity, QueryRules qr) {
        // Returns the result sequence, or null on failure with the status recorded on the session.
        Dictionary2 obj = qr.toMap();
        if (this.callerName != null) {
            obj.put("$caller", this.callerName);
            obj.put("$operation", "read");
            obj.put("$entity", entity);
            obj.put(this.callerName + "."+ obj.get("$operation"), this.session.getStringValue(this.callerName + "."+ obj.get("$operation")));
        }
        Sequence ret = null;
        ServiceResponse res = this.session.invoke(obj);
        if (res.isSuccess()) {
            ret = res.getResults();
        } else {
            session.setError(res.getStatus(), res.getDescription());
        }
        return ret;
    }

    @Override
    /** Finds a paged result through the gateway. */
    public QueryResult findPage(String entity, int index, int count, QueryRules qr) {
        Dictionary2 obj = qr.toMap();
        if (this.callerName != null) {
            obj.put("$caller", this.callerName);
            obj.put("$operation", "readPage");
            obj.put("$entity", entity);
            obj.put(this.callerName + "."+ obj.get("$operation"), this.session.getStringValue(this.callerName + "."+ obj.get("$operation")));
        }
        // Paging values are added after the caller fields, so they are sent even without a caller
        // name.
        obj.put("page", index);
        obj.put("pageSize", count);
        ServiceResponse res = this.session.invoke(obj);
        // The total is read from the "total" response attribute; a failure gives an empty
        // QueryResult and records no error on the session.
        return res.isSuccess() ? new QueryResult(res.getResults(), ValueUtils.toInt(res.getAttributes().get("total"))) : new QueryResult();
    }

    /**
     * Sets the user session.
     *
     * @param kernel user session.
     */
    public void setKernel(UserSession kernel) {
        this.kernel = kernel;
    }

    @Override
    /** Counts records through the gateway. */
    public int countWhere(String entity, QueryRules qr) {
        Dictionary2 obj = qr.toMap();
        if (this.callerName != null) {
            obj.put("$caller", this.callerName);
            obj.put("$operation", "readCount");
            obj.put("$entity", entity);
            obj.put(this.callerName + "."+ obj.get("$operation"), this.session.getStringValue(this.callerName + "."+ obj.get("$operation")));
        }
        // Returns -1 on failure without recording an error; on success the count is the "count"
        // field of the first result.
        int ret = -1;
        ServiceResponse res = this.session.invoke(obj);
        if (res.isSuccess()) {
            obj = (Dictionary2) res.getResults().get(0);
            ret = ValueUtils.toInt(obj.get("count"));
        }
        return ret;
    }

    /** Not supported; always returns null. */
    public Dictionary2 fetchRecord(String name, Dictionary2 dict) {
        return null;
    }

    @Override
    /** Finds a range through the gateway. */
    public Sequence findRange(String entity, int index, int count, QueryRules qr) {
        Dictionary2 obj = qr.toMap();
        if (this.callerName != null) {
            obj.put("$caller", this.callerName);
            obj.put("$operation", "readRange");
            obj.put("$entity", entity);
            obj.put(this.callerName + "."+ obj.get("$operation"), this.session.getStringValue(this.callerName + "."+ obj.get("$operation")));
        }
        // Range values are added after the caller fields, so they are sent even without a caller
        // name.
        obj.put("start", index);
        obj.put("count", count);
        ServiceResponse res = this.session.invoke(obj);
        return res.getResults();
    }

    @Override
    /** Deletes records through the gateway. */
    public int deleteWhere(String entity, QueryRules qr) {
        Dictionary2 obj = qr.toMap();
        if (this.callerName != null) {
            obj.put("$caller", this.callerName);
            obj.put("$operation", "delete");
            obj.put("$entity", entity);
            obj.put(this.callerName + "."+ obj.get("$operation"), this.session.getStringValue(this.callerName + "."+ obj.get("$operation")));
        }
        // Returns 1 on success and -1 on failure; no error is recorded on the session.
        int ret = -1;
        ServiceResponse res = this.session.invoke(obj);
        if (res.isSuccess()) {
            ret = 1;
        }
        return ret;
    }

    /**
     * Deletes a list of attachments by code.
     *
     * @param attachments sequence containing attachment codes or attachment records.
     */
    public void deleteAttachments(Sequence attachments) {
        if (attachments != null && attachments.count() > 0) {
            String code;
            int i = 0;
            while (i < attachments.count()) {
                // Reset on each item so that an item that is neither a String nor a Dictionary2
                // passes null, and deleteAttachment then sends nothing.
                code = null;
                Object obj = attachments.get(i);
                if (obj instanceof String) {
                    code = (String) obj;
                } else if (obj instanceof Dictionary2) {
                    code = (String) ((Dictionary2) obj).get("code");
                }
                this.deleteAttachment(code);
                i++;
            }
        }
    }

    /** Not supported; always returns null. */
    public String formatCode(Dictionary2 dict) {
        return null;
    }

    /**
     * Adds an attachment through the gateway.
     *
     * @param attach attachment metadata to write.
     * @return inserted attachment metadata, or null on failure.
     */
    public Dictionary2 addAttachment(Dictionary2 attach) {
        return createAttachment(attach, true);
    }

    @Override
    /** Returns the key field names, always just "id". */
    public Sequence getIndexes(String entity) {
        return new com.pelrizo.java.util.ArrayList(new String[]{ "id" });
    }

    /** Not supported; always returns null. */
    public String getRelatedKey(String name) {
        return null;
    }

    /**
     * Not supported by gateway channels.
     *
     * @param name entity name.
     * @return always null.
     */
    public String getDisplayName(String name) {
        return null;
    }

    /**
     * Returns the first attachment whose "code" matches, with that code also stored under
     * "attachmentCode", or null when nothing matches.
     */
    public Dictionary2 findAttachment(String code) {
        Sequence ret = this.findByField("attachment", "code", code, 1);
        Dictionary2 attch;
        if (ret != null && ret.count() > 0) {
            attch = (Dictionary2) ret.get(0);
            // The returned record is changed in place by adding the extra key.
            attch.put("attachmentCode", attch.get("code"));
        } else {
            attch = null;
        }
        return attch;
    }

    /**
     * Deletes an attachment record through the gateway.
     *
     * @param code attachment code.
     */
    public void deleteAttachment(String code) {
        // A null or empty code sends nothing.
        if (!StringUtils.isNullOrEmpty(code)) {
            Dictionary2 info = new com.pelrizo.java.util.Hashtable();
            info.put("$operation", "deleteAttachment");
            if (this.callerName != null) {
                info.put("$caller", this.callerName);
                info.put(this.callerName + "."+ info.get("$operation"), this.session.getStringValue(this.callerName + "."+ info.get("$operation")));
            }
            info.put("code", code);
            ServiceResponse ret = this.session.invoke(info);
            if (!ret.isSuccess()) {
                session.setError(ret.getStatus(), ret.getDescription());
            }
        }
    }

    @Override
    /** Reads the values for the given code through the gateway. */
    public Sequence listValues(String entity) {
        Dictionary2 obj = new com.pelrizo.java.util.Hashtable();
        // The entity name is sent as "code", with no "$entity" and no caller fields.
        obj.put("$operation", "read");
        obj.put("code", entity);
        Sequence ret = null;
        ServiceResponse res = this.session.invoke(obj);
        if (res.isSuccess()) {
            ret = res.getResults();
        } else {
            session.setError(res.getStatus(), res.getDescription());
        }
        return ret;
    }

    @Override
    /** Not supported; always returns null. */
    public String lookupName(String arg, String name, String key) {
        return null;
    }
    
    /**
     * Reads an attachment record through the gateway.
     *
     * @param code attachment code.
     * @param withData not used.
     * @return attachment record, or null when not found.
     */
    public Dictionary2 readAttachment(String code, boolean withData) {
        Dictionary2 ret = null;
        // A null or empty code returns null without a request; a failed call also returns null and
        // records no error.
        if (!StringUtils.isNullOrEmpty(code)) {
            Dictionary2 info = new com.pelrizo.java.util.Hashtable();
            info.put("code", code);
            info.put("$operation", "readAttachment");
            if (this.callerName != null) {
                info.put("$caller", this.callerName);
                info.put(this.callerName + "."+ info.get("$operation"), this.session.getStringValue(this.callerName + "."+ info.get("$operation")));
            }
            ServiceResponse r = this.session.invoke(info);
            if (r.isSuccess()) {
                ret = (Dictionary2) r.getResults().get(0);
            }
        }
        return ret;
    }

}
