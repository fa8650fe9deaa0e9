package com.pelrizo.more.channel.events;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.util.java.StringUtils;

/**
 * Turns UI events into tasks queued with runAfterLoad. Logout is the exception and runs at once.
 */
class LayoutEventHandler implements LayoutListener {

    final UILayout layout;

    LayoutEventHandler(UILayout layout) {
        this.layout = layout;
    }

    // Ignores actions fired within 500 ms of the previous accepted one.
    private boolean allowAction() {
        boolean allow;

        synchronized (layout.lastActionTime) {
            Long now = DateTime.utcNow().totalMilliseconds();
            // With Math.abs, a clock that steps backwards also blocks actions within 500 ms of the
            // stored time.
            if (Math.abs(now.longValue() - layout.lastActionTime.longValue()) < 500L)
                allow = false;
            else {
                layout.lastActionTime = now;
                allow = true;
            }
        }

        return allow;
    }

    public void navigate(String target, String parameters, KernelChannel context) {
        // A null or empty target is rejected before allowAction, so it does not use up the 500 ms
        // window.
        if (!StringUtils.isNullOrEmpty(target) && allowAction()) {
            layout.runAfterLoad(new NavigateTask(this, target, parameters, context));
        }
    }

    public void openItem(Dictionary2 item, KernelChannel context) {
        if (item != null && allowAction()) {
            layout.runAfterLoad(new ActionTask(this, item, context));
        }
    }

    public void refresh(KernelChannel context) {
        if (allowAction()) {
            layout.runAfterLoad(new RefreshTask(this, context));
        }
    }

    /**
     * Back runs as the "back" command through openItem, so it is throttled and deferred like any
     * action, and the channel may ask to confirm unsaved changes off the UI thread.
     */
    public void goBack(KernelChannel context) {
        Dictionary2 item = new Hashtable();
        item.put("code", "back");
        openItem(item, context);
    }

    public void logout() {
        if (allowAction()) {
            layout.context.getChannel().logoutConfirmed(true);
        }
    }

}
