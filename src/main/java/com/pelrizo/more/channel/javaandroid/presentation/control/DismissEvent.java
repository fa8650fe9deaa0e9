package com.pelrizo.more.channel.javaandroid.presentation.control;

import com.pelrizo.java.util.Consumer;

/**
 * Custom dismiss event of a {@link MessageDialog}, passes its payload to the handler when run.
 * @hidden
 */
class DismissEvent {
    /** Current event owner. */
    final MessageDialog owner;

    private Consumer handler;
    private Object payload;

    /**
     * Simple handler wrapper.
     * @param owner Dialog context of the event
     * @param handler
     * @param payload
     * @throws IllegalArgumentException If the event {@code handler} is null.
     */
    public DismissEvent(MessageDialog owner, Consumer handler, Object payload) {
        this.owner = owner;
        this.payload = payload;
        this.handler = handler;

        // The check runs after the fields are assigned, but a throwing constructor never hands
        // back the object.
        if (this.handler == null) {
            throw new IllegalArgumentException("DismissEvent can't be null!");
        }
    }

    /**
     * The handler is never null here, and it receives the same payload on every run.
     */
    public void run() {
        handler.accept(payload);
    }
}
