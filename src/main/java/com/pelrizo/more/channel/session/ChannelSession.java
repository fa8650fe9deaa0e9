/*
 * Contract for a channel session that also serves as connector info: lifecycle control with
 * running and ready checks, named attributes with a fallback value, a sequence of item
 * dictionaries, label and caption text, and screens shown, hidden, opened, closed, found or
 * selected.
 */
package com.pelrizo.more.channel.session;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.model.ConnectorInfo;
import com.pelrizo.more.util.java.kernel.UserSession;

public interface ChannelSession extends ConnectorInfo {

    public abstract void setAttribute(String name, Object value);

    /**
     * The caller supplies the fallback, so no attribute needs to exist beforehand.
     */
    public abstract Object getAttributeOrDefault(String name, Object def);

    public abstract boolean isRunning();

    public abstract void start();

    public abstract void pause();

    public abstract void resume();

    public abstract void reset();

    public abstract boolean isReady();

    public abstract String getSessionId();

    public abstract Sequence getItems();

    public abstract void setEnabled(boolean enabled);

    /**
     * Takes a user session, letting a caller pick among sessions the one that accepts it.
     */
    public abstract boolean canHandle(UserSession session);

    public abstract void setLabel(String label);

    public abstract void setCaption(String caption);

    /**
     * Screens are addressed by string index in these four calls, but by identifier in findScreen
     * and selectScreen.
     */
    public abstract void showScreen(String screenIndex);

    public abstract void hideScreen(String screenIndex);

    public abstract void openScreen(String screenIndex);

    public abstract void closeScreen(String screenIndex);

    /**
     * Returns a plain Object, so callers cast it to the screen type they expect.
     */
    public abstract Object findScreen(String screenIdentifier);

    public abstract void selectScreen(String screenIdentifier);

    public abstract void stop();

    public abstract void addItem(Dictionary2 item);

    public abstract void removeItem(Dictionary2 item);

}
