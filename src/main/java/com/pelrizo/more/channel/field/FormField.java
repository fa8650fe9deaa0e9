/*
 * Keeps one node of a tree of form fields, built from a property dictionary and tied to a page, a
 * parent and child fields. initFromProperties reads the properties into the id, mode, bounds and
 * label style, and, when a formula exists, the codes it references; later lookups go through
 * getPropertyOr, which can fall back to page variables for action keys. A value change in setValue
 * reaches registered listeners, whose onFieldChanged re-evaluates their formula, and then goes to
 * the page as an event. validate checks the field's own state, then its children, then numbered
 * formulas and regexes, and the fire*Action methods open a flow or a layout, passing this field's
 * data as scoped variables.
 */
package com.pelrizo.more.channel.field;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.model.ConnectorCapabilities;
import com.pelrizo.more.channel.action.CollectFormChannel;
import com.pelrizo.more.channel.events.Bounds;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.events.UILayout;
import com.pelrizo.more.model.java.Tagged;
import com.pelrizo.more.util.java.DataUtil;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.rules.ColumnRule;
import com.pelrizo.more.util.java.rules.ComparisonType;

import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * Subclasses supply getLabel and computeValue; mode is an int which setModeFromName maps as normal
 * 1, readonly 2, required 4 and hidden 5, and which updateMode can also set to 0 or 3.
 */
public abstract class FormField implements Tagged {
    
    public static final Logger log = new Logger();
    private String backgroundAction;
    public String errorMessage;
    protected FormField parent;
    public FlowForm page;    
    /**
     * Filled lazily by getComputedValue and cleared on every call while the label style is 5.
     */
    private Object cachedValue;
    /**
     * Filled lazily by getDisplayName from the name property; setCachedName can replace or reset
     * it.
     */
    protected Object cachedName;
    /**
     * Source for every property lookup, set by initFromProperties when it receives non-null
     * properties.
     */
    public Dictionary2 properties;
    protected Dictionary2 styleProperties;
    public Object context;
    private String selectAction;
    /**
     * Fields told through onFieldChanged whenever this field's value changes; the list is created
     * by the first addListener.
     */
    protected Sequence listeners;
    
    
    /**
     * With label style 5 nothing is cached and null is returned; otherwise the name is read once
     * and reused, so a later change to the name property shows only after setCachedName resets the
     * cache.
     */
    public Object getDisplayName() {
        if (getLabelStyle() == 5) 
            this.cachedName = null;
        else if (this.cachedName == null) 
            this.cachedName = getName();
        return this.cachedName;
    }
    
    protected Bounds bounds;
    
    /**
     * Modes 2 and 5 are the non-editable ones; 5 is also the hidden state that isVisible tests.
     */
    public boolean isEditable() {
        return this.mode != 2 && this.mode != 5;
    }
    
    protected String id;
    
    /**
     * Form values keyed by field code and fed to the formula evaluator; onFieldChanged writes into
     * it, and fireNamedAction reads its fieldsValue entry for inherited fields.
     */
    protected Dictionary2 formValues;
    
    /**
     * Bound to formValues; initFromProperties creates it only when a formula property exists.
     */
    private FormulaEvaluator formulaEvaluator;
    /**
     * Distinct field codes referenced by the formula, in first-seen order; stays null without a
     * formula.
     */
    private Sequence formulaFields;
    private String createAction;
    /**
     * Time in milliseconds of the last fireNamedAction trigger, used to drop repeats that come
     * within one second.
     */
    protected Long lastActionTime = Long.valueOf(0L);
    public Object value;
    protected int mode = 2;
    
    public Sequence fields = new ArrayList();
    
    protected String action;
    
    /**
     * Same caching rule as getDisplayName, with computeValue supplying the value.
     */
    public Object getComputedValue() {
        if (getLabelStyle() == 5) 
            this.cachedValue = null;
        else if (this.cachedValue == null) 
            this.cachedValue = computeValue();
        return this.cachedValue;
    }
    
    /**
     * Name handed to ComparisonType.fromName when no filterRuleType property is set.
     */
    protected String defaultFilterRule = "equalifnotempty";
    
    /**
     * Collects required and optional property names through putRequirement; getMetadata starts it
     * afresh.
     */
    private Dictionary2 metadata;
    
    protected FormField() {
    }
    
    public boolean isRequired() {
        return this.mode == 4;
    }
    
    public void onLayout() {}
    
    protected String getTypeKey() {
        return "";
    }
    
    public boolean isExportable() {
        // A field counts as exportable unless its exportable property converts to false.
        return ValueUtils.toBoolean(getPropertyOr("exportable", Boolean.valueOf(true)));
    }
    
    public void invalidate() {}
    
    public Bounds getBounds() {
        return this.bounds;
    }
    
    public FormField getParentField() {
        return this.parent;
    }
    
    /**
     * Does nothing without a page or a page context; otherwise wraps the task with this field in a
     * ConnectedTaskAlt and hands it to the layout's runOnUiThread, without waiting for it.
     */
    public void postLater(Runnable task) {
        if (getPage() != null && getPage().getContext() != null) 
            getPage().getContext().getLayout().runOnUiThread(new ConnectedTaskAlt(this, task));
    }
    
    public void onAdded() {}
    
    protected void onReset() {}
    
    /**
     * A field passes when it is not editable, always valid or not required; a required editable
     * field needs a non-empty string value, which getStringValue may compute from a formula.
     */
    public boolean isValid() {
        return (!isEditable() || 
                isAlwaysValid() || 
                !isRequired() || 
                !StringUtils.isNullOrEmpty(getStringValue()));
    }
    
    public boolean isAlwaysValid() {
        return false;
    }
    
    public boolean isInherited() {
        return this.inherited;
    }
    
    public Dictionary2 getDefaultValues() {
        return null;
    }
    
    public boolean hasFormula() {
        return this.properties.contains("formula");
    }
    
    public Sequence getFormulaFields() {
        return this.formulaFields;
    }
    
    public Object getBodyView() {
        return this.context;
    }
    
    public int getLabelStyle() {
        return this.labelStyle;
    }
    
    /**
     * Resolved once and cached: action.selectItem first, then activationFlow for ViewModel fields,
     * and dropped when the page flag <action>.visible is false. A null or empty cache is resolved
     * again on the next call, so a hidden action is looked up anew each time.
     */
    public String getSelectAction() {
        if (StringUtils.isNullOrEmpty(this.selectAction)) {
            this.selectAction = getProperty("action.selectItem");
            if (StringUtils.isNullOrEmpty(this.selectAction) && this instanceof ViewModel) 
                this.selectAction = getProperty("activationFlow");
            if (!StringUtils.isNullOrEmpty(this.selectAction) && !this.page.getFlag(this.selectAction + ".visible", true)) 
                this.selectAction = null;
        } 
        return this.selectAction;
    }
    
    /**
     * Same caching and visibility rule as getSelectAction, reading only action.createItem.
     */
    public String getCreateAction() {
        if (StringUtils.isNullOrEmpty(this.createAction)) {
            this.createAction = getProperty("action.createItem");
            if (!StringUtils.isNullOrEmpty(this.createAction) && !this.page.getFlag(this.createAction + ".visible", true)) 
                this.createAction = null;
        } 
        return this.createAction;
    }
    
    /**
     * Broadcasts under this field's id and needs the page to be set.
     */
    public void sendEvent(String eventName, Object[] params) {
        this.page.broadcastEvent(getId(), eventName, null, params);
    }
    
    /**
     * Returns true only when the field itself passes isValid, every child validates, and every
     * numbered validation formula and regex passes; the first failure sets an error message and
     * ends the check.
     */
    public boolean validate(FormulaEvaluator formulaEvaluator) {
        boolean isValid = false;
        if (!isValid()) {
            // An error message already present is kept; otherwise the text depends on whether the
            // string value is empty.
            if (StringUtils.isNullOrEmpty(this.errorMessage)) 
                if (StringUtils.isNullOrEmpty(getStringValue())) {
                    setErrorMessage(translateMessage("Field is required"));
                } else {
                    setErrorMessage(translateMessage("Invalid value"));
                }  
        } else if (validateChildren(formulaEvaluator)) {
            int i;
            // Formulas are read as validationFormula.0, validationFormula.1 and so on up to the
            // first missing or empty index, so a gap ends the scan; with .0 and .2 set, .2 is
            // never checked.
            for (i = 0; !StringUtils.isNullOrEmpty(getProperty("validationFormula." + i)); i++) {
                // A result that does not convert to true fails with the translated
                // validationErrorMessage.<i>, or a default text when that is missing.
                if (!ValueUtils.toBoolean(formulaEvaluator.evaluate(getProperty("validationFormula." + i)))) {
                    setErrorMessage(translateMessage(getStringPropertyOr("validationErrorMessage." + i, "Invalid value")));
                    return isValid;
                } 
            } 
            // Regexes run only for a non-null string value, and index i goes on while
            // validationRegex.i or validationRegex.i.negated is set.
            for (i = 0; getStringValue() != null && (!StringUtils.isNullOrEmpty(getProperty("validationRegex." + i)) || !StringUtils.isNullOrEmpty(getProperty("validationRegex." + i + ".negated"))); i++) {
                // When both keys exist for one index, the negated pattern is used and the plain
                // one is ignored.
                boolean negate = !StringUtils.isNullOrEmpty(getProperty("validationRegex." + i + ".negated"));
                // find accepts a match anywhere in the value, so a pattern meant to cover the
                // whole value needs its own anchors; for example [0-9]+ accepts a12.
                boolean match = Pattern.compile(negate ? getProperty("validationRegex." + i + ".negated") : getProperty("validationRegex." + i)).matcher(getStringValue()).find();
                // A negated pattern fails on a match, and a plain pattern fails when there is no
                // match.
                if ((negate && match) || (!negate && !match)) {
                    setErrorMessage(translateMessage(getStringPropertyOr("validationRegexErrorMessage." + i, "Invalid value")));
                    return isValid;
                } 
            } 
            isValid = true;
        } 
        return isValid;
    }
    
    private boolean inherited;
    
    /**
     * Null stays null, so callers can tell a missing value from an empty string.
     */
    public String toText(Object value) {
        return (value != null) ? value.toString() : null;
    }
    
    public void setCachedName(Object cachedName) {
        this.cachedName = cachedName;
    }
    
    /**
     * notify.<operation> holds a comma-separated id list. The given id matches when no operation
     * filter is set, or when the event's operation equals the per-id or the general filter. With
     * notify.change = a,b and notify.change.b.operation = save, an event from a matches any
     * operation, and one from b matches only save. Ids are compared exactly, so a space after a
     * comma stops a match.
     */
    protected boolean notifyIfMatch(String operation, Dictionary2 dictionary2, String id) {
        boolean isValid = false;
        if (!StringUtils.isNullOrEmpty(getProperty("notify." + operation))) {
            // When a filter is configured, the event must carry an operation string, since equals
            // is called on it.
            String eventOperation = (String)dictionary2.get("operation");
            String[] ids = getProperty("notify." + operation).split(",");
            for (int i = 0; i < ids.length; i++) {
                if (ids[i].equals(id) && (
                        (
                            StringUtils.isNullOrEmpty(getProperty("notify." + operation + ".operation")) && 
                            StringUtils.isNullOrEmpty(getProperty("notify." + operation + "." + id + ".operation"))) || 
                            
                            eventOperation.equals(getProperty("notify." + operation + "." + id + ".operation")) || 
                            eventOperation.equals(getProperty("notify." + operation + ".operation")))) {
                    applyNotifyValue(operation, dictionary2, id);
                    return true;
                } 
            } 
            return isValid;
        } 
        return isValid;
    }
    
    /**
     * Listeners are told in the order they were added, before the page event is sent.
     */
    public void onValueChanged(Object value) {
        if (this.listeners != null) 
            for (int i = 0; i < this.listeners.count(); i++)
                ((FormField)this.listeners.get(i)).onFieldChanged(getId(), value);   
        notifyEvent("valueChange", value);
    }
    
    /**
     * Casts the raw property, so a non-string value under that key throws ClassCastException.
     */
    public String getStringPropertyOr(String key, String def) {
        return (String)getPropertyOr(key, def);
    }
    
    /**
     * Needs the page and its context, because the new field is built from the context's request
     * data.
     */
    public FormField copyFor(int mode) {
        return duplicate(mode, getPage().getContext().getRequestData());
    }
    
    public Object getIndexed(int x, int y) {
        return null;
    }
    
    public String getStringOr(String key, String def) {
        // Reads from the page's values, not from this field's properties.
        return (String)getGlobalOr(key, def);
    }
    
    /**
     * Builds a field of the same shape from a copy of this field's properties, then copies the
     * inherited flag, the mode and every child, recursively. A negative mode, as copy passes,
     * keeps whatever mode the new field's own properties give.
     */
    protected FormField createChild(int mode, Dictionary2 dictionary2) {
        FormField target = getPage().createField(copyProperties(), dictionary2);
        // setInherited reruns updateMode, so it has to come before setMode, or it would overwrite
        // the explicit mode.
        target.setInherited(isInherited());
        if (mode >= 0 && target.isVisible()) 
            target.setMode(mode);
        for (int i = 0; i < getFields().count(); i++) 
            target.addField(((FormField)getFields().get(i)).createChild(mode, dictionary2));   
        getPage().getContext();
        // Children are linked to the page only after all of them have been added.
        KernelChannel.linkFields(target.getFields(), getPage());
        return target;
    }
    
    protected void onUpdate(KernelChannel target) {}
    
    /**
     * The per-id notify value takes precedence over the general one. A value starting with ( is
     * evaluated as a formula after <value> is replaced by the incoming value, so with value 4, (x
     * <value>) becomes (x 4). Any other text is stored as it is, and with neither property the
     * event value stays unchanged.
     */
    protected void applyNotifyValue(String operation, Dictionary2 dictionary2, String id) {
        Object value = dictionary2.get("value");
        String expressionStr = getProperty("notify." + operation + "." + id + ".value");
        Object computed = expressionStr;
        if (StringUtils.isNullOrEmpty(expressionStr)) {
            expressionStr = getProperty("notify." + operation + ".value");
            computed = expressionStr;
        } 
        if (!StringUtils.isNullOrEmpty(expressionStr)) {
            if (expressionStr.startsWith("(")) {
                String expression = StringUtils.replace(expressionStr, "<value>", "" + value);
                computed = new FormulaEvaluator(getPage().getContext().getRequestData()).evaluate(expression);
            } 
            dictionary2.put("value", computed);
        } 
    }
    
    @Override
    public Object clone() {
        // Returns a full duplicate through copyFor(-1), with its children and lifecycle hooks, not
        // a field-by-field copy.
        return copy();
    }
    
    /**
     * Lookup order is this field's property, its style.-prefixed form, settings keyed by this
     * label and then by wildcard, and finally the parent's lookupStyle with this label; the first
     * non-null result wins.
     */
    private Object findStyle(String property) {
        Object style = null;
        String[] tests = { property, "style." + property };
        for (String test : tests) {
            style = getRawProperty(test);
            if (style != null)
                return style; 
        } 
        String[] settingsTests = { "style.*" + getLabel() + "." + property, "style.*." + property };
        for (String test : settingsTests) {
            style = Settings.getStyleValue(test);
            if (style != null)
                return style; 
        } 
        FormField target = getParentField();
        if (target != null)
            style = target.lookupStyle(getLabel(), property); 
        return style;
    }
    
    public void onEvent(String eventOrigin, Dictionary2 event) {}
    
    public boolean isVisible() {
        return (this.mode != 5);
    }
    
    public void create() {}
    
    public String resolveKey(String key) {
        return key;
    }
    
    public void onDataChange(String propertyName, Dictionary2 event) {}
    
    public Dictionary2 copyStyleProperties() {
        return new Hashtable(this.styleProperties);
    }
    
    /**
     * Detaches children depth first, then empties the child list and clears parent and page; when
     * fields is null, nothing happens.
     */
    public void detach() {
        if (this.fields != null) {
            for (int i = 0; i < this.fields.count(); i++) 
                ((FormField)this.fields.get(i)).detach();   
            this.fields = new ArrayList();
            this.parent = null;
            this.page = null;
        } 
    }
    
    public FlowForm getPage() {
        return this.page;
    }
    
    public UILayout getEventDispatcher() {
        return this.page.getContext().getLayout();
    }
    
    public void onRefreshState() {}
    
    public void onInit() {}
    
    @Override
    public abstract String getLabel();
    
    public void onBeforeCreate() {}
    
    public boolean isRoot() {
        return (this.parent == null);
    }
    
    public Sequence getFields() {
        return this.fields;
    }
    
    public final FormField copy() {
        return copyFor(-1);
    }
    
    /**
     * A string starting with ( is evaluated as a formula over the request data, but only once a
     * body view exists; before that, the field counts as enabled. A missing value also defaults to
     * true.
     */
    public boolean getEnabled() {
        Object enabled = getRawProperty("enabled");
        if (enabled instanceof String && ((String)enabled).startsWith("(")) {
            if (getBodyView() != null) {
                Dictionary2 requestData = this.page.getContext().getRequestData();
                enabled = new FormulaEvaluator(requestData).evaluate((String)enabled);
            } else {
                enabled = Boolean.valueOf(true);
            } 
        } 
        return ValueUtils.toBoolean(enabled, true);
    }
    
    /**
     * Starts a new metadata dictionary on each call, so requirements recorded earlier are dropped.
     */
    public Dictionary2 getMetadata() {
        this.metadata = new Hashtable();
        getLabel();
        return this.metadata;
    }
    
    /**
     * A false visible property gives 5, checked first. Editable 0000000140 gives 3 when required,
     * else 0. Editable 0000000142 gives 2. Editable 0000000141 gives 4 when required, else 1. Any
     * other editable value gives 2.
     */
    public void updateMode() {
        Object editable = getRawProperty("editable");
        Object required = getRawProperty("required");
        if (!ValueUtils.toBoolean(getRawProperty("visible"), true)) {
            setMode(5);
        } else if ("0000000140".equals(editable)) {
            if (ValueUtils.toBoolean(required, false)) {
                setMode(3);
            } else {
                setMode(0);
            } 
        } else if ("0000000142".equals(editable)) {
            setMode(2);
        } else if ("0000000141".equals(editable)) {
            if (ValueUtils.toBoolean(required, false)) {
                setMode(4);
            } else {
                setMode(1);
            } 
        } else {
            setMode(2);
        } 
    }
    
    /**
     * Supplies the value that getComputedValue caches.
     */
    public abstract Object computeValue();
    
    /**
     * Yields at most one rule, comparing codeField with the current value through filterRuleType
     * or defaultFilterRule; the list is empty when the value is null, codeField is missing or the
     * field is a ConnectorCapabilities.
     */
    public Sequence buildRules() {
        Sequence rules = new ArrayList();
        if (getValue() != null && !(this instanceof ConnectorCapabilities) && 
            getProperty("codeField") != null)
            rules.add(new ColumnRule(getProperty("codeField"), 
                    ComparisonType.fromName(getStringPropertyOr("filterRuleType", this.defaultFilterRule)), getValue())); 
        return rules;
    }
    
    /**
     * Passes the page's value for this field to the callback, or null without page or context; the
     * callback is always called.
     */
    protected void attachPage(Consumer callback) {
        callback.accept(((getPage() != null && getPage().getContext() != null) ? getPage()
                .getFieldValue(this) : 
                null));
    }
    
    public Dictionary2 copyProperties() {
        return new Hashtable(this.properties);
    }
    
    /**
     * The page is set even for null properties, but then id, mode, bounds, label style and formula
     * data are left as they were.
     */
    public void initFromProperties(Dictionary2 properties, Dictionary2 styleProperties, FlowForm page, Dictionary2 formValues) {
        this.page = page;
        if (properties != null) {
            this.properties = properties;
            this.styleProperties = styleProperties;
            this.formValues = formValues;
            // The code property becomes the id used for events, scoped variables and listener
            // notifications.
            this.id = getProperty("code");
            // Recomputed here because the mode depends on the properties just stored.
            updateMode();
            Object x = getRawProperty("posX");
            // posX takes precedence over x and posY over y; a missing position is 0 and a missing
            // size is 1, so x=3 and sizeY=2 give Bounds(3, 0, 1, 2).
            int posX = ValueUtils.toInt((x == null) ? getRawProperty("x") : x, 0);
            Object y = getRawProperty("posY");
            int posY = ValueUtils.toInt((y == null) ? getRawProperty("y") : y, 0);
            int sizeX = ValueUtils.toInt(getRawProperty("sizeX"), 1);
            int sizeY = ValueUtils.toInt(getRawProperty("sizeY"), 1);
            this.bounds = new Bounds(posX, posY, sizeX, sizeY);
            // An unknown or missing labelStyleType falls to style 0; style 5 turns off the name
            // and value caches.
            String labelStyleType = getStringPropertyOr("labelStyleType", "");
            switch (labelStyleType) {
                case "0000001029":
                    setLabelStyle(1);
                    break;
                case "0000001030":
                    setLabelStyle(2);
                    break;
                case "0000001031":
                    setLabelStyle(3);
                    break;
                case "0000001032":
                    setLabelStyle(4);
                    break;
                case "0000000151":
                    setLabelStyle(5);
                    break;
                case "0000001023":
                    setLabelStyle(6);
                    break;
                default:
                    setLabelStyle(0);
                    break;
            } 
            if (hasFormula()) {
                this.formulaEvaluator = new FormulaEvaluator(formValues);
                this.formulaFields = new ArrayList();
                String formula = getProperty("formula");
                // Collects the codes of the fields referenced as "(field <code> ...)" in the formula.
                Dictionary2 fields = new Hashtable();
                int index = 0;
                while (index < formula.length()) {
                    // Each pass finds the next (field and takes the text up to the following );
                    // for (field qty_2 x) (field qty), qty is recorded once.
                    int j = formula.indexOf("(field ", index);
                    // This returns from initFromProperties itself, so the loop must stay the last step of the
                    // method.
                    if (j == -1)
                        return; 
                    // start points just past the prefix, and index moves to the closing
                    // parenthesis, so the next search begins after this reference.
                    int start = "(field ".length() + j;
                    index = formula.indexOf(")", start);
                    String fieldCode = StringUtils.split(formula.substring(start, index), ' ')[0];
                    // Everything from the first underscore on is dropped from the code.
                    if (fieldCode.contains("_")) 
                        fieldCode = StringUtils.split(fieldCode, '_')[0]; 
                    // The dictionary tracks codes already added, so formulaFields holds no
                    // duplicates.
                    if (!fields.contains(fieldCode)) {
                        this.formulaFields.add(fieldCode);
                        fields.put(fieldCode, fieldCode);
                    } 
                } 
            } 
        } 
    }
    
    public void refresh() {}
    
    protected void onPageLoad(KernelChannel kernelChannel) {}
    
    protected int labelStyle;
    
    /**
     * Lookup order is the own property, then settings field.<type>.<key>, field.<typeKey>.<key>,
     * and field.<key> with the default; with the base getTypeKey the third key reads field..<key>.
     */
    public Object resolveField(String key, Object def) {
        Object value = getRawProperty(key);
        if (value == null) {
            value = Settings.getObject(String.format("field.%s.%s", getType(), key));
            if (value == null) {
                value = Settings.getObject(String.format("field.%s.%s", getTypeKey(), key));
                if (value == null)
                    value = Settings.getValue(String.format("field.%s", key), def); 
            } 
        } 
        return value;
    }
    
    /**
     * Reads the page's values and needs the page to be set.
     */
    public Object getGlobalOr(String key, Object def) {
        return this.page.getOrDefault(key, def);
    }
    
    protected byte[] getBytes(String key) {
        return loadBytes(key, null);
    }
    
    /**
     * Like postLater, but it waits for the UI thread to run the task; it is skipped without page
     * or context.
     */
    public void runLater(Runnable task) {
        if (getPage() != null && getPage().getContext() != null)
            getPage().getContext().getLayout().runOnUiThreadAndWait(new ConnectedTask(this, task)); 
    }
    
    /**
     * Deferred through the layout's runAfterLoad; skipped without page or context.
     */
    public void runOnIdle(Runnable task) {
        if (getPage() != null && getPage().getContext() != null)
            getPage().getContext().getLayout().runAfterLoad(new ConnectedTaskSecond(this, task)); 
    }
    
    public void sendEventArgs(Object[] params) {
        this.page.dispatchEvent(getId(), DataUtil.arrayToMap(params));
    }
    
    public byte[] loadBytes(String key, Dictionary2 dictionary2) {
        return this.page.getBytes(key, dictionary2);
    }
    
    public String translateMessage(String name) {
        return translate(name, null);
    }
    
    public String translate(String name, Dictionary2 dictionary2) {
        return this.page.translate(name, dictionary2);
    }
    
    /**
     * Recomputes this field's formula when another field reports a change. The new value and the
     * changedField name go into formValues first, so formula and formulaTrigger both see them. A
     * trigger result that does not convert to a boolean counts as true, and without a trigger
     * every change recomputes. setValue then notifies further only if the result differs.
     */
    public void onFieldChanged(String fieldName, Object fieldValue) {
        if (this.formValues != null) {
            String formulaTrigger = getProperty("formulaTrigger");
            this.formValues.put(fieldName, fieldValue);
            this.formValues.put("changedField", fieldName);
            boolean update = (formulaTrigger != null) ? ValueUtils.toBoolean(this.formulaEvaluator.evaluate(formulaTrigger), true) : true;
            if (update) {
                String formula = getProperty("formula");
                setValue(this.formulaEvaluator.evaluate(formula));
            } 
        } 
    }
    
    /**
     * Self-registration is ignored so a field cannot loop on its own changes; adding the same
     * field twice makes it notified twice.
     */
    public void addListener(FormField field) {
        if (field == this) 
            return; 
        if (this.listeners == null)
            this.listeners = new ArrayList(); 
        this.listeners.add(field);
    }
    
    public int getInt(String key, int def) {
        return ValueUtils.toInt(getRawValue(key), def);
    }
    
    public void setParent(FormField formField) {
        this.parent = formField;
    }
    
    public String getErrorMessage() {
        return this.errorMessage;
    }
    
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    
    /**
     * The child's parent is set after it is appended.
     */
    public void addField(FormField field) {
        this.fields.add(field);
        field.setParent(this);
    }
    
    /**
     * activationFlow is the fallback here only for fields that are not ViewModels, whereas
     * getSelectAction uses it only for ViewModels; the same visibility flag then applies.
     */
    public String getAction() {
        if (StringUtils.isNullOrEmpty(this.action)) {
            this.action = getProperty("action");
            if (StringUtils.isNullOrEmpty(this.action) && !(this instanceof ViewModel)) 
                this.action = getProperty("activationFlow");
            if (!StringUtils.isNullOrEmpty(this.action) && !this.page.getFlag(this.action + ".visible", true)) 
                this.action = null;
        } 
        return this.action;
    }
    
    public String getId() {
        return this.id;
    }
    
    /**
     * The copy points to the same parent but is not added to that parent's fields; hooks run in
     * the order onBeforeCreate, create, onInit, onAdded.
     */
    public FormField duplicate(int mode, Dictionary2 dictionary2) {
        // createChild builds the whole subtree, but the hooks below run only on the top copy.
        FormField target = createChild(mode, dictionary2);
        target.setParent(getParentField());
        target.onBeforeCreate();
        target.create();
        target.onInit();
        target.onAdded();
        return target;
    }
    
    public String getName() {
        return getProperty("name");
    }
    
    public int getMode() {
        return this.mode;
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    /**
     * Does nothing for an empty target or without a page. A ViewModel hands a snapshot of its
     * items under returnName, defaulting to returnValue, to a new main form, clears its own items,
     * runs the target flow and has the page convert this field. Any other field passes its value
     * under codeField or its id and opens the target by code.
     */
    protected void submitReturn(String target) {
        if (!StringUtils.isNullOrEmpty(target) && 
            getPage() != null) {
            MainKernel channel = this.page.getContext().getChannel();
            KernelChannel newPage = channel.createMainForm();
            if (this instanceof ViewModel) {
                // Items are copied before the clear so the new form keeps them.
                ArrayList sequence = new ArrayList();
                sequence.addRange(((ViewModel)this).getItems());
                newPage.setVariableScoped(getStringPropertyOr("returnName", "returnValue"), sequence, -1);
                ((ViewModel)this).getItems().clear();
                newPage.setFlowCode(target);
                newPage.run(false);
                getPage().convert(getId());
            } else {
                newPage.setVariableScoped(getStringPropertyOr("codeField", getId()), getValue(), -1);
                channel.openItemByCode(target, newPage);
            } 
        } 
    }
    
    /**
     * Opens the named action, either in the current context or in a new layout when action.layout,
     * <action>.layout or action.modal is set, handing over the page's return values and this
     * field's data as scoped variables.
     */
    public void fireNamedAction(String action) {
        if (StringUtils.isNullOrEmpty(action) || 
                this.page == null)
            return; 
        // Ignore a trigger that comes within one second of the previous one.
        synchronized (this.lastActionTime) {
            Long currentTime = DateTime.utcNow().totalMilliseconds();
            // The one-second window is measured from the last attempt, including ignored ones, so
            // with triggers at 0, 600 and 1200 ms only the first one opens; abs also drops
            // triggers after the clock moves back.
            if (Math.abs(currentTime.longValue() - this.lastActionTime.longValue()) < 1000L) {
                this.lastActionTime = currentTime;
                return;
            } 
            this.lastActionTime = currentTime;
        } 
        KernelChannel channel = this.page.getContext();
        KernelChannel target = this.page.getContext();
        MainKernel kernelChannel = channel.getChannel();
        // refreshLayouts alone marks the call modal in the current context, which only decides
        // whether this field's data is passed.
        boolean modal = "refreshLayouts".equals(action);
        if (!StringUtils.isNullOrEmpty(getProperty("action.layout")) || 
                !StringUtils.isNullOrEmpty(getStringProperty(action + ".layout")) || 
                ValueUtils.toBoolean(getRawProperty("action.modal"))) {
            // action.layout takes precedence over the page's <action>.layout, and the default is
            // modal; only main reuses the main form, and any other name creates a form with a
            // ResultForwarder for this field.
            String layoutType = getStringPropertyOr("action.layout", getStringOr(action + ".layout", "modal"));
            if (!"main".equals(layoutType)) {
                target = kernelChannel.createForm(layoutType, new ResultForwarder(this), channel);
            } else {
                target = kernelChannel.getMainForm();
            } 
            // No form could be created or found, so nothing is opened.
            if (target == null)
                return; 
            target.removeVariable(action + ".layout");
            kernelChannel.applyReturnValues(this.page, target);
            // Every return value collected by the page is copied into the target with scope -1.
            Dictionary2 requestData = this.page.collectReturnValues();
            Enumeration keys = requestData.keys();
            while (keys.hasMoreElements()) {
                String field = (String)keys.nextElement();
                target.setVariableScoped(field, requestData.get(field), -1);
            } 
            // A CollectFormChannel page also passes its collected code fields under the name its
            // returnName value gives.
            if (this.page instanceof CollectFormChannel)
                target.setVariableScoped(this.page.getValue("returnName", "returnValue"), this.page.collectCodeFields(), -1); 
            modal = true;
        } 
        // This field's data is passed as in submitReturn: a ViewModel hands over and clears its
        // items, any other field passes its value.
        if (modal) {
            if (this instanceof ViewModel) {
                ArrayList sequence = new ArrayList();
                sequence.addRange(((ViewModel)this).getItems());
                target.setVariableScoped(getStringPropertyOr("returnName", "returnValue"), sequence, -1);
                ((ViewModel)this).getItems().clear();
            } else {
                target.setVariableScoped(getStringPropertyOr("codeField", getId()), getValue(), -1);
            } 
        } 
        // The "_context" entry needs formValues to be set, which only happens in initFromProperties with
        // non-null properties.
        if (isInherited())
            target.setVariableScoped(getStringPropertyOr("codeField", getId()) + "_context", this.formValues.get("fieldsValue"), -1); 
        // onUpdate lets subclasses add to the target before it opens.
        onUpdate(target);
        kernelChannel.openItemByCode(action, target);
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * An unknown or null name leaves mode 2.
     */
    public void setModeFromName(String mode) {
        this.mode = 2;
        if (mode != null) {
            if ("readonly".equals(mode)) {
                setMode(2);
            } else if ("normal".equals(mode)) {
                setMode(1);
            } else if ("required".equals(mode)) {
                setMode(4);
            } else if ("hidden".equals(mode)) {
                setMode(5);
            } 
        } 
    }
    
    public Object getStyle(String name) {
        return getStyleOr(name, null);
    }
    
    /**
     * Own property first, then style.<name> and plain <name> in styleProperties, else the default;
     * unlike findStyle, settings and parents are not consulted.
     */
    public Object getStyleOr(String name, Object def) {
        Object value = getRawProperty(name);
        if (value != null) {
            def = value;
        } else {
            Object styleValue = this.styleProperties.get("style." + name);
            if (styleValue != null) {
                def = styleValue;
            } else {
                Object plainValue = this.styleProperties.get(name);
                if (plainValue != null) {
                    def = plainValue;
                } 
            } 
        } 
        return def;
    }
    
    public void fireBackgroundAction() {
        submitReturn(getBackgroundAction());
    }
    
    public String getStringProperty(String key) {
        return getStringOr(key, null);
    }
    
    /**
     * By default the value is loaded from the page. The default flips to false when the formula
     * refers to other fields, or when the field is virtual and has an empty refValue or is not
     * editable with a refType other than 0000000148. An explicit fillValue property overrides
     * either default.
     */
    public void fill() {
        boolean fillValue = true;
        if (getPage() != null) {
            String refType = getProperty("refType");
            String refValue = getProperty("refValue");
            boolean customFill = ((hasFormula() && getProperty("formula").contains("(field ")) || (isVirtual() && ((!"0000000148"
                    .equals(refType) && !isEditable()) || 
                    
                    StringUtils.isNullOrEmpty(refValue))));
            fillValue = ValueUtils.toBoolean(getRawProperty("fillValue"), customFill ? 
                    false : 
                    fillValue);
            if (fillValue)
                attachPage(new ForwardingListener(this)); 
        } 
    }
    
    public void fireSelectAction() {
        fireNamedAction(getSelectAction());
    }
    
    public int getSize() {
        return ValueUtils.toInt(getRawProperty("size"), 0);
    }
    
    /**
     * The action event is sent even when no action resolves; fireNamedAction then returns at once
     * for an empty name.
     */
    public void fireAction() {
        notifyEvent("action", getAction());
        fireNamedAction(getAction());
    }
    
    public String getProperty(String key) {
        return getStringPropertyOr(key, null);
    }
    
    public void fireCreateAction() {
        fireNamedAction(getCreateAction());
    }
    
    public Object getRawProperty(String key) {
        return getPropertyOr(key, null);
    }
    
    /**
     * A formula without field references is evaluated afresh over the request data on every call
     * and takes the place of the stored value. Formulas that do reference fields are left to
     * onFieldChanged, which stores its result through setValue.
     */
    public String getStringValue() {
        Object value = getValue();
        if (hasFormula() && !getProperty("formula").contains("(field ")) {
            Dictionary2 requestData = this.page.getContext().getRequestData();
            FormulaEvaluator formulaEvaluator = new FormulaEvaluator(requestData);
            value = formulaEvaluator.evaluate(getProperty("formula"));
        } 
        return toText(value);
    }
    
    public void onRefresh(Dictionary2 dictionary2) {}
    
    public String getType() {
        return getProperty("type");
    }
    
    public Object getValue() {
        return this.value;
    }
    
    public Object getRawValue(String key) {
        return getGlobalOr(key, null);
    }
    
    protected void addRequired(String field) {
        putRequirement(field, true, null);
    }
    
    protected void addOptional(String field, boolean include) {
        putRequirement(field, include, null);
    }
    
    /**
     * Applies to all children recursively and reruns updateMode on each, so a mode set earlier by
     * setMode is replaced by the one the properties give.
     */
    public void setInherited(boolean isInherited) {
        this.inherited = isInherited;
        updateMode();
        for (int i = 0; i < this.fields.count(); i++) {
            FormField field = (FormField)this.fields.get(i);
            field.setInherited(isInherited);
        } 
    }
    
    protected void putOptional(String key, Object value) {
        putRequirement(key, false, value);
    }
    
    /**
     * Values equal under StringUtils.areEqual change nothing and notify no one.
     */
    public void setValue(Object object) {
        if (!StringUtils.areEqual(object, this.value)) {
            this.value = object;
            onValueChanged(object);
        } 
    }
    
    public void update() {
        onRefresh(null);
    }
    
    public boolean isVirtual() {
        return this.properties.contains("virtual");
    }
    
    public void onLoad(Dictionary2 values) {}
    
    /**
     * Called on the parent with the child's label: checks wildcard child keys in this parent's
     * properties, then settings keyed by the parent label together with the child label or with
     * any child.
     */
    private Object lookupStyle(String key, String name) {
        Object result = null;
        String[] tests = { "style.*" + key + "." + name, "style.*." + name };
        for (String test : tests) {
            result = getRawProperty(test);
            if (result != null)
                return result; 
        } 
        String[] settingsTests = { "style.*" + getLabel() + ".*" + key + "." + name, "style.*" + getLabel() + ".*." + name };
        for (String test : settingsTests) {
            result = Settings.getStyleValue(test);
            if (result != null)
                return result; 
        } 
        return result;
    }
    
    /**
     * For action and action.* keys, a missing property falls back to the context variable
     * <id>.<key>, so action.selectItem on field f reads f.action.selectItem; that fallback needs
     * page and context.
     */
    public Object getPropertyOr(String key, Object def) {
        Object value = this.properties.get(key);
        if (value == null && ("action".equals(key) || key.startsWith("action.")))
            value = this.page.getContext().getVariables().get(this.id + "." + key); 
        return (value != null) ? value : def;
    }
    
    @Override
    public String toString() {
        Object value = getValue();
        Object finalValue = (value == null) ? "(null)" : value;
        return getId() + "=" + finalValue + " - " + super.toString();
    }
    
    public int getIntProperty(String key) {
        return getInt(key, 0);
    }
    
    public boolean getBooleanProperty(String key) {
        return getBoolean(key, false);
    }
    
    public boolean getBoolean(String key, boolean def) {
        return ValueUtils.toBoolean(getRawValue(key), def);
    }
    
    public boolean isDefined(String fieldCode) {
        return this.page.hasValue(fieldCode);
    }
    
    /**
     * <N> in a name becomes the group ([0-9]+), so item.<N>.code is stored as item.([0-9]+).code.
     * Required takes precedence: marking a name required removes it from optional, and a name
     * already required is not added as optional. Nothing is recorded until getMetadata has created
     * the dictionary.
     */
    private void putRequirement(String propName, boolean required, Object value) {
        if (this.metadata != null && this.metadata != null) {
            propName = StringUtils.replace(propName, "<N>", "([0-9]+)");
            if (required) {
                if (this.metadata.get("required") == null)
                    this.metadata.put("required", new Hashtable()); 
                if (this.metadata.get("optional") != null && ((Dictionary2)this.metadata.get("optional")).contains(propName))
                    ((Dictionary2)this.metadata.get("optional")).remove(propName); 
                ((Dictionary2)this.metadata.get("required")).put(propName, value);
            } else {
                if (this.metadata.get("optional") == null)
                    this.metadata.put("optional", new Hashtable()); 
                if (this.metadata.get("required") == null || !((Dictionary2)this.metadata.get("required")).contains(propName))
                    ((Dictionary2)this.metadata.get("optional")).put(propName, value); 
            } 
        } 
    }
    
    /**
     * Stops at the first invalid child, so later children keep their previous error messages.
     */
    protected boolean validateChildren(FormulaEvaluator formulaEvaluator) {
        boolean valid = false;
        for (int i = 0; i < this.fields.count(); i++) {
            FormField field = (FormField)this.fields.get(i);
            if (!field.validate(formulaEvaluator))
                return valid; 
        } 
        return true;
    }
    
    /**
     * Same caching and visibility rule as getSelectAction, reading action.background.
     */
    protected String getBackgroundAction() {
        if (StringUtils.isNullOrEmpty(this.backgroundAction)) {
            this.backgroundAction = getProperty("action.background");
            if (!StringUtils.isNullOrEmpty(this.backgroundAction) && !this.page.getFlag(this.backgroundAction + ".visible", true)) 
                this.backgroundAction = null;
        } 
        return this.backgroundAction;
    }
    
    /**
     * Sent only when notifyEvents is true; notifyEvent.<operation>.value, when set, replaces the
     * actual value in the event.
     */
    public void notifyEvent(String operation, Object value) {
        if (getPage() != null && ValueUtils.toBoolean(getRawProperty("notifyEvents"))) {
            Dictionary2 dictionary2 = new Hashtable();
            dictionary2.put("operation", operation);
            dictionary2.put("value", getPropertyOr("notifyEvent." + operation + ".value", value));
            getPage().dispatchEvent(getId(), dictionary2);
        } 
    }
    
    /**
     * Hidden fields are left alone. Event 0 turns mode 0 into 1 and 3 into 4. Event 2 turns 0 or 3
     * into 2. Events 1 and 3 set any visible field to 2, and other event types change nothing.
     */
    public void updateModeAfterEvent(int eventType) {
        if (this.mode != 5)
            switch (eventType) {
                case 0:
                    if (this.mode == 0) {
                        setMode(1);
                        break;
                    } 
                    if (this.mode == 3) 
                        setMode(4);
                    break;
                case 2:
                    if (this.mode == 0 || this.mode == 3)
                        setMode(2); 
                    break;
                case 1:
                case 3:
                    setMode(2);
                    break;
            }  
    }
    
    public void setLabelStyle(int labelStyle) {
        this.labelStyle = labelStyle;
    }

}
