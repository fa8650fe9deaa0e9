package com.pelrizo.more.channel.field;

import com.pelrizo.java.util.DateTime;

/*
 * Cache implementation with collector.
 */
/**
 * Cached kernel channel entry with last access metadata.
 */
class SessionEntry {
    /**
     * Cached kernel channel.
     */
    public KernelChannel session;
    /**
     * Last access timestamp used by the collector.
     */
    public DateTime lastAccess;
    /**
     * Cache that created this entry; fixed when the entry is constructed.
     */
    final SessionCache owner;

    /**
     * Creates an entry.
     *
     * @param aThis the owning cache.
     */
    SessionEntry(SessionCache aThis) {
        super();
        owner = aThis;
    }
}
