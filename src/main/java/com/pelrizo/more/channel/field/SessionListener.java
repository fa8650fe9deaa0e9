package com.pelrizo.more.channel.field;

/**
 * Callback that receives a kernel channel.
 */
public interface SessionListener {
    /**
     * Called with a kernel channel.
     *
     * @param session kernel channel.
     */
    void onSessionReady(KernelChannel session);
}
