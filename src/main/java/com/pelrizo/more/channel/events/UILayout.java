/*
 * Abstract screen layout built from a static name-to-class registry: registerLayouts fills it, and
 * start instantiates a class, links it both ways with the channel, stores the layout data and
 * calls initialize, which builds the view. User actions reach listener, an event handler that
 * throttles them against lastActionTime and queues them through runAfterLoad; the queued tasks
 * call back into navigate, openItem and refresh, which pass the work to the channel. loadBadges
 * derives badge queries from flow definitions and updateBadgeCounts fills in their counts.
 */
package com.pelrizo.more.channel.events;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.model.java.Labeled;
import com.pelrizo.more.model.java.SecurityFlags;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.kernel.Token;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.query.QueryEngine;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * Base for a screen layout. start creates subclasses by reflection, so each needs a public
 * no-argument constructor.
 */
public abstract class UILayout implements Labeled {

    protected static final Logger log = new Logger();

    /**
     * Shared by all layouts: maps the text of each registered Token to the value given for it,
     * which start casts to Class.
     */
    private static final HashMap layoutRegistry = new HashMap();

    KernelChannel context;

    protected Object layoutData;

    /**
     * Badge dictionaries keyed by flow code, each with "entity", "rules" and, after
     * updateBadgeCounts, "count"; null until loadBadges first runs.
     */
    protected HashMap badges;

    public String layoutName;

    protected Runnable onDestroy;

    /**
     * Set up with the instance, so each layout has its own throttling handler bound to it.
     */
    public LayoutListener listener = createListener();

    /**
     * Millisecond time of the last accepted action, read and replaced by the handler's 500 ms
     * throttle; starting at 0 lets the first action through.
     */
    Long lastActionTime = 0L;

    private LayoutListener createListener() {
        return new LayoutEventHandler(this);
    }

    /**
     * Returns null for an unregistered name, or when instantiation or setup throws; the exception
     * is logged, not rethrown.
     */
    public static UILayout start(String layoutName, KernelChannel context, Object layoutData) {
        UILayout layout = null;
        if (layoutRegistry.containsKey(layoutName)) {
            Class layoutClass = (Class) layoutRegistry.get(layoutName);
            String name = layoutClass.getName();
            try {
                layout = (UILayout) layoutClass.newInstance();

                // Link the context and the layout to each other.
                context.setLayout(layout);
                // Context and data are set before initialize so buildLayout already sees them.
                layout.setContext(context);
                layout.setLayoutData(layoutData);
                layout.initialize();

                Logger.debug(log, String.format("Starting UILayout : '%s'", name));
            } catch (Exception e) {
                Logger.error(log, String.format("Error starting UILayout : '%s'", name), e);
                layout = null;
            }
        }
        return layout;
    }

    public static UILayout startWithoutData(String layoutName, KernelChannel context) {
        return start(layoutName, context, null);
    }

    private void setContext(KernelChannel context) {
        this.context = context;
    }

    public static void registerLayouts(HashMap layouts) {
        // Non-Token keys fail the cast with ClassCastException; a key whose text is already
        // registered replaces the earlier class.
        for (Token k : (Set<Token>) layouts.keySet()) {
            layoutRegistry.put(k.toString(), layouts.get(k));
        }
    }

    protected abstract void buildLayout();

    protected void initialize() {
        buildLayout();
    }

    public abstract Object getState();

    public KernelChannel getKernelChannel() {
        return context;
    }

    public String getTitleText() {
        return null;
    }

    public String getSubtitleText() {
        return null;
    }

    public abstract Object getCurrentItem();

    public abstract void onShow();

    public abstract void onHide();

    /** Shows the flow again after the splash that covered it while the app was away. */
    public abstract void onResume();

    protected void onPause() {
    }

    /**
     * Must follow loadBadges, since badges stays null until then. Each badge's entity and rules
     * are counted through a "layout" data request, online when data.online is set, and the result
     * goes under "count".
     */
    public void updateBadgeCounts() {
        QueryEngine queryEngine = context.createDataRequest("layout", Settings.getBoolean("data.online"));
        for (Dictionary2 badge : (Collection<Dictionary2>) badges.values()) {
            badge.put("count", queryEngine.countWhere((String) badge.get("entity"), (QueryRules) badge.get("rules")));
        }
    }

    public String getLayoutName() {
        return this.layoutName;
    }

    public abstract void addFooter(Object view, boolean separator);

    protected void setLayoutData(Object layoutData) {
        this.layoutData = layoutData;
    }

    public abstract int[] getSelectedIndices(Object ctrl);

    public abstract void setSelection(Object ctrl);

    public abstract void bindField(FormField field);

    /**
     * Asks only when the flow has unsaved changes and modifiedData.ask is on, which defaults to
     * true; declining skips startFlow, so the current screen stays.
     */
    protected void navigate(String target, String parameters, KernelChannel context) {
        boolean proceed = true;
        if (context.flow != null && context.flow.hasChanges() && ValueUtils.toBoolean(Settings.getBoolean("modifiedData.ask", true))) {
            String message = context.getString("unsavedChangesMessage", ResourceManager.resolveKey("There are unsaved changes. Do you really wish to go back?"));
            proceed = context.getChannel().askConfirmKey(message);
        }

        if (proceed)
            context.getChannel().startFlow(target, parameters, context);
    }

    public abstract void setItems(Sequence items);

    public abstract void setValue(Object ctrl, String value);

    public abstract void clear();

    protected void openItem(Dictionary2 item, KernelChannel context) {
        context.getChannel().renderItem(item, context);
    }

    /**
     * Only runs the callback given to setOnDestroy, if one is set.
     */
    public void destroy() {
        Logger.debug(log, String.format("Destroying UILayout : '%s'", getClass().getName()));
        if (onDestroy != null) {
            onDestroy.run();
        }
    }

    public abstract void storeFile(String ref, byte[] data);

    /**
     * A flow gets a badge only when its control has none of security options 4, 8, 16 and 32 and
     * both badge.entity and badge.field.0 are non-empty. Existing badges stay, one with the same
     * flow code is replaced, and groups without "flows" are skipped.
     */
    public void loadBadges(Sequence groups) {
        if (badges == null) {
            badges = new HashMap();
        }
        for (int i = 0; i < groups.count(); i++) {
            Sequence flows = (Sequence) ((Dictionary2) groups.get(i)).get("flows");
            if (flows != null) {
                for (int j = 0; j < flows.count(); j++) {
                    Dictionary2 flow = (Dictionary2) flows.get(j);
                    Object control = flow.get("control");
                    if (!SecurityFlags.hasOption4(control) && !SecurityFlags.hasOption8(control) && !SecurityFlags.hasOption16(control) && !SecurityFlags.hasOption32(control) && !StringUtils.isNullOrEmpty((String) flow.get("badge.entity")) && !StringUtils.isNullOrEmpty((String) flow.get("badge.field.0"))) {
                        Dictionary2 badge = new Hashtable();
                        badge.put("entity", flow.get("badge.entity"));
                        badge.put("rules", new QueryRules("badge", flow));
                        badges.put((String) flow.get("code"), badge);
                    }
                }
            }
        }
    }

    public void setOnDestroy(Runnable onDestroy) {
        this.onDestroy = onDestroy;
    }

    public void onMessage(String message) {
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    /**
     * Shows a status text, such as "Loading...", while a long step runs; null clears it.
     */
    public abstract void showStatus(String text);

    public abstract void runOnUiThreadAndWait(Runnable action);

    public abstract void runOnUiThread(Runnable action);

    /**
     * The event handler queues every accepted action except logout here.
     */
    public abstract void runAfterLoad(Runnable action);

    protected void refresh(KernelChannel context) {
        context.getChannel().refresh(context);
    }

    public void show() {
    }

}
