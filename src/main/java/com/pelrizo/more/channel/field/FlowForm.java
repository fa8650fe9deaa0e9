/*
 * Runs one form step of a flow. It builds controls from configuration, loads grid pages,
 * referenced records and attachments through a query engine cached per control, tracks edits made
 * in editable grids and writes them back with optional history records, then publishes selections
 * and return values as flow variables. The usual order is init (the context fills fields),
 * loadEntityState, showForm (restores stored settings, runs convert on the first show, looks up
 * help), then submit, which goes to saveAndReturn and commits grid edits, and finally closeForm.
 * Several caches persist across these calls: rowCache holds grid pages with their pending edits,
 * fieldEntryCodes holds known attachment codes under "entity.codeField.rowKey", searchCache holds
 * referenced records under "refEntity.refAttribute.value", and profilerCache holds the engines.
 * Variable reads go through getOrDefault on the context, so they return defaults once the context
 * is gone.
 */
package com.pelrizo.more.channel.field;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.ObjectQueue;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.model.ConnectorCapabilities;
import com.pelrizo.more.channel.connector.Connector;
import com.pelrizo.more.channel.events.ChannelEventHandler;
import com.pelrizo.more.model.java.Titled;
import com.pelrizo.more.util.java.DataUtil;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.kernel.Variables;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.query.QueryEngine;
import com.pelrizo.more.util.java.query.QueryResult;
import com.pelrizo.more.util.java.rules.ColumnRule;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.FilterList;
import com.pelrizo.more.util.java.rules.Order;
import com.pelrizo.more.util.java.rules.QueryRules;
import com.pelrizo.more.util.java.serialization.Serializer;

import java.util.Enumeration;

public abstract class FlowForm implements MutableConverter, Titled
{
    /**
     * DESCRIPTION_LIMIT is the most characters a serialized change list may have in a history
     * description. SHORT_TEXT_LIMIT cuts stored name texts: a 35-character value keeps its first
     * 30 characters and gets "..." appended.
     */
    private static final int DESCRIPTION_LIMIT = 1000, SHORT_TEXT_LIMIT = 30;

    private static final Logger log = new Logger();

    /**
     * Maps control type strings to the Class that createField instantiates. Being static, it is
     * shared by every form. When a type is missing, createField uses the class stored under one
     * fixed fallback key.
     */
    public static final Dictionary2 ctrlTypes = new Hashtable();

    /**
     * Owner of variables, layout, request data and data requests. closeForm sets it to null. After
     * that, getOrDefault, hasValue, setVariable and removeValue fall back to defaults or do
     * nothing, while methods that dereference it directly need it set.
     */
    protected KernelChannel context;
    /**
     * Settings read through getSetting, such as code, name, formCode and refValue. init assigns
     * it, and getSettingOrDefault dereferences it, so settings are available only after init.
     */
    protected Dictionary2 attributes;
    protected String entity;
    /**
     * Top-level controls only. init creates the list and context.initFlow fills it. Lookups such
     * as findControl and findFormControl search only this level, not nested children.
     */
    protected Sequence fields;

    /**
     * Exists only while getArgumentSpec runs getLabel. declareArgument ignores declarations
     * whenever it is null.
     */
    private Dictionary2 argumentSpec;
    /**
     * Parameters sent by invoke. storeFieldsToArgs adds to it without clearing it, setFormValues
     * replaces it, and exportList overwrites it with export parameters.
     */
    protected Dictionary2 formValues;
    protected String entityKey;
    protected boolean hasInput;
    protected Object inputValue;
    /**
     * Main result of the step. When it is still null, saveAndReturn fills it from the first
     * non-empty grid selection. commitReturnChanges also uses it as the parent code for new grid
     * rows.
     */
    public Object returnValue;
    protected String flowName;
    /**
     * One QueryEngine per control id, with null ids stored under "". getProfilerFor creates it
     * lazily and fills it.
     */
    protected Dictionary2 profilerCache;
    /**
     * Set at the end of showForm and cleared at the start of submit.
     */
    private boolean formShown;
    // Set by KernelChannel.postExec: true when the kernel steps back instead of leaving the flow.
    protected boolean goingBack;
    /**
     * Makes showForm run convert(null), the full data load, only on the first show of this
     * instance.
     */
    private boolean firstShow = true;
    /**
     * Style overrides to pass down to child controls, keyed by parent control code and then by
     * target ("*" or "*" plus a type). createField fills it from "style.*" properties and reads it
     * for children, so a parent has to be created before its children for them to inherit its
     * styles.
     */
    private final Dictionary2 styleRules = new Hashtable();
    /**
     * For each editable grid id, a dictionary that maps page number to the cached rows of that
     * page, plus "total". onEntryChanged edits these cached rows in place. commitReturnChanges
     * drops the entry so the next read reloads from the source.
     */
    private final Dictionary2 rowCache = new Hashtable();
    /**
     * Mode given to updateModeAfterEvent for new controls that have no "<id>.mode" variable.
     */
    protected int mode = 0;
    /**
     * Result of isSyncAllowed when no allowSync variable is set and no top-level grid is editable.
     */
    protected boolean allowSyncDefault = false;
    /**
     * Last known attachment code under "entity.codeField.rowKey". syncAttachment compares against
     * it to decide whether to create or delete an attachment, and grid deletions use it to find
     * attachments to remove.
     */
    protected Dictionary2 fieldEntryCodes = new Hashtable();
    /**
     * Referenced records under "refEntity.refAttribute.value". A key that is present with a null
     * value means the lookup ran and found nothing, so lookupReference and resolveReferences do
     * not fetch it again.
     */
    protected Dictionary2 searchCache = new Hashtable();
    /**
     * Help record found during the last showForm. buildActions offers a help action only while
     * this is non-null.
     */
    private Dictionary2 helpForm;

    /**
     * Constructs an instance of the FlowForm class.
     */
    protected FlowForm()
    {
    }

    /**
     * Finds the help record of this flow, preferring the one whose flow is
     * this form's code.
     *
     * @return The help record, or null.
     */
    private Dictionary2 findHelpForm()
    {
        Dictionary2 ret = null;

        // Searches only when a help flow is configured and help is enabled (enabled by default).
        // getFlowValue checks the flow variable first, then the setting "flow.<flowName>.<key>",
        // then "flow.<key>".
        if (!StringUtils.isNullOrEmpty((String)getFlowValue("helpFlow", null)) && ValueUtils.toBoolean(getFlowValue("helpEnabled", true)))
        {
            // The query matches one or two flows: index 0 is this form's code, and index 1 is the
            // layout name when the channel reports one. For code "A" and layout "L", the rule is
            // flow IN ["A","L"].
            String[] flows = new String[1];

            if (!StringUtils.isNullOrEmpty(context.getChannel().getLayoutName(context)))
            {
                flows = new String[2];

                flows[1] = context.getChannel().getLayoutName(context);
            }

            flows[0] = getCode();

            QueryRules qr = new QueryRules();
            qr.add("flow", ComparisonType.IN, flows);
            qr.addEqual("language", getKernel().getLanguage());

            QueryEngine qe = getProfilerFor(getCode());

            // Help records are limited to the kernel's current language.
            Sequence helpForms = qe.findWhere("Help", qr);

            if (helpForms != null && helpForms.count() != 0)
            {
                // The loop stops at the record whose flow is this form's code. If no record
                // matches, ret is left on the last record, which is the layout's help. With
                // results [L-help, A-help] it returns A-help; with [L-help] it returns L-help.
                for (int i = 0; i < helpForms.count(); i++)
                {
                    ret = (Dictionary2)helpForms.get(i);

                    if (this.getCode().equals(ret.get("flow")))
                    {
                        break;
                    }
                }
            }
        }

        // Null when help is disabled, no help flow is set, or nothing matched.
        return ret;
    }

    /**
     * Lists the changed entries. Entries listed as exceptions, or all entries
     * when hideValues is set, keep only their first element.
     *
     * @param ro Changed entries by key.
     * @param remap Keys whose values are hidden.
     * @param hideValues Hide the values of all entries.
     * @return The list of entries.
     */
    private Sequence listChanges(Dictionary2 ro, Dictionary2 remap, boolean hideValues)
    {
        // Each value in ro is a Sequence. It is copied whole unless its key is in remap or
        // hideValues is set; then it is replaced by a new three-element list holding its first
        // element and two empty strings. For example, ["a","b","c"] becomes ["a","",""]. The
        // result follows the dictionary's enumeration order.
        Sequence res = new ArrayList();

        Enumeration keys = ro.keys();

        while (keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();

            Sequence elem = (Sequence)ro.get(key);

            if (remap.get(key) == null && !hideValues)
            {
                res.add(elem);
            }
            else
            {
                Sequence se = new ArrayList();
                se.add(elem.get(0));
                se.add("");
                se.add("");

                res.add(se);
            }
        }

        return res;
    }

    /**
     * Records an argument of this flow in the argument spec, as required or
     * optional.
     */
    private void declareArgument(String key, boolean required, Object value)
    {
        // Outside getArgumentSpec the spec is null and declarations are dropped.
        if (argumentSpec != null)
        {
            // "<N>" becomes a digit-capturing regex group, so "item.<N>" is recorded as
            // "item.([0-9]+)" and matches any numbered key.
            key = StringUtils.replace(key, "<N>", "([0-9]+)");

            // Required wins over optional. Declaring a key required removes its optional entry,
            // and a later optional declaration of a required key is ignored, so the order of the
            // calls does not matter for that rule.
            if (required)
            {
                if (argumentSpec.get("required") == null)
                {
                    argumentSpec.put("required", new Hashtable());
                }

                if (argumentSpec.get("optional") != null && ((Dictionary2)argumentSpec.get("optional")).contains(key))
                {
                    ((Dictionary2)argumentSpec.get("optional")).remove(key);
                }

                ((Dictionary2)argumentSpec.get("required")).put(key, value);
            }
            else
            {
                if (argumentSpec.get("optional") == null)
                {
                    argumentSpec.put("optional", new Hashtable());
                }

                if (argumentSpec.get("required") == null || !((Dictionary2)argumentSpec.get("required")).contains(key))
                {
                    ((Dictionary2)argumentSpec.get("optional")).put(key, value);
                }
            }
        }
    }

    /**
     * Reads consecutive property pairs arg.i and val.i starting at 0, and stops at the first
     * missing arg.i, so pairs after a gap are ignored. With arg.0="x", val.0="1" and no arg.1, the
     * result is {x:"1"}.
     */
    protected static Dictionary2 getArguments(FormField fv)
    {
        Dictionary2 dic = new Hashtable();

        int i = 0;

        while (true)
        {
            String name = fv.getProperty(String.format("arg.%d", i));

            if (name == null)
            {
                break;
            }

            dic.put(name, fv.getProperty(String.format("val.%d", i)));

            i++;
        }

        return dic;
    }

    /**
     * Writes the pending row creations, updates and deletions of the editable
     * grids to the data source.
     *
     * @param filter Id of the only grid to commit, or null for all.
     */
    private void commitReturnChanges(String filter)
    {
        // Scope used for the added, updated and deleted code variables. It defaults to -1 when
        // returnScope is absent.
        int scope = this.getInt("returnScope", -1);

        for (int i = 0; i < fields.count(); i++)
        {
            FormField fv = (FormField)fields.get(i);

            // Only editable grids are committed, and only the grid whose id equals filter when a
            // filter is given.
            if ((fv instanceof ViewModel && fv.isEditable()) && (filter == null || filter.equals(fv.getId())))
            {
                ViewModel grid = (ViewModel)fv;

                // Uses the engine cached for this grid, so a grid with readPage gets its paged
                // engine.
                QueryEngine qe = getProfilerFor(fv.getId());

                Sequence fields = fv.getFields();

                Sequence ffields = new ArrayList();

                // Attachment columns of the grid are gathered first so each write can sync their
                // files beforehand.
                if (isAttachmentsEnabled())
                {
                    for (int j = 0; j < fields.count(); j++)
                    {
                        FormField cf = (FormField)fields.get(j);

                        if (cf instanceof ConnectorCapabilities)
                        {
                            ffields.add(cf);
                        }
                    }
                }

                // Creation pass. The getRequiredFields map holds rows added by onEntryChanged
                // "create", under TMP keys.
                if (grid.getRequiredFields().count() > 0)
                {
                    Dictionary2 pars = new Hashtable();

                    // Default column values come from the grid's arg.i/val.i property pairs, using
                    // the raw val values and stopping at the first missing arg.
                    for (int j = 0; fv.getProperty("arg." + j) != null; j++)
                    {
                        pars.put(fv.getProperty("arg." + j), fv.getRawProperty("val." + j));
                    }

                    // With parentCodeField set, each new row is linked to this form's returnValue
                    // under that column.
                    if (fv.getProperty("parentCodeField") != null)
                    {
                        pars.put(fv.getProperty("parentCodeField"), returnValue);
                    }

                    Sequence added = new ArrayList();

                    Sequence rows = grid.getRequiredFields().values();

                    for (int j = 0; j < rows.count(); j++)
                    {
                        Dictionary2 row = (Dictionary2)rows.get(j);

                        // MOREStyle and MOREKey are bookkeeping added by onEntryChanged and
                        // queryData, so they are stripped before the row goes to the data source.
                        row.remove("MOREStyle");
                        row.remove("MOREKey");

                        Enumeration enumKeys = pars.keys();

                        while (enumKeys.hasMoreElements())
                        {
                            Object key = enumKeys.nextElement();

                            // Defaults fill only columns that the row does not already have, so
                            // values entered by the user take precedence.
                            if (!row.contains(key))
                            {
                                row.put(key, pars.get(key));
                            }
                        }

                        // Attachments are synced before the insert so the row carries attachment
                        // codes in place of attachment dictionaries. There is no row key yet, so
                        // null is passed.
                        Sequence codes = this.syncAttachments(row, grid.getCode(), null, ffields);

                        // The copy is taken after the attachment sync and before the insert, and
                        // is later passed to createHistory as the record.
                        Dictionary2 backup = new Hashtable(row);

                        // On a null result, the attachments created for this row are deleted again
                        // through the entity channel.
                        Dictionary2 record = qe.insert(grid.getCode(), row);

                        if (record != null)
                        {
                            added.add(record.get("code"));

                            this.createHistory((String)record.get("code"), backup, null, false, fv.getId(), fv.copyProperties());
                        }
                        else
                        {
                            ((EntityChannel)qe).deleteAttachments(codes);
                        }
                    }

                    // Codes of the inserted records are published under the name given by
                    // addedCodesName.
                    if (fv.getProperty("addedCodesName") != null)
                    {
                        setVariable(fv.getProperty("addedCodesName"), added, scope);
                    }
                }

                // Update pass. The getVisibleFields map holds edited existing rows, keyed by their
                // MOREKey.
                if (grid.getVisibleFields().count() > 0)
                {
                    Sequence updated = new ArrayList();

                    Sequence rows = grid.getVisibleFields().values();

                    for (int j = 0; j < rows.count(); j++)
                    {
                        Dictionary2 row = (Dictionary2)rows.get(j);

                        // Passing the row key lets syncAttachment find the attachment code
                        // recorded for this row.
                        this.syncAttachments(row, grid.getCode(), (String)row.get("MOREKey"), ffields);

                        row.remove("MOREStyle");

                        QueryRules qr = new QueryRules();
                        // Records are matched on the grid's entityKey property (default "code")
                        // against the row's MOREKey.
                        qr.addEqual(fv.getStringPropertyOr("entityKey", "code"), row.get("MOREKey"));

                        Dictionary2 backup = new Hashtable(row);

                        // A row counts as updated only when at least one record changed.
                        if (qe.updateWhere(grid.getCode(), row, qr) > 0)
                        {
                            updated.add(row.get("MOREKey"));

                            this.createHistory((String)row.get("MOREKey"), backup, null, false, fv.getId(), fv.copyProperties());
                        }
                    }

                    if (fv.getProperty("updatedCodesName") != null)
                    {
                        setVariable(fv.getProperty("updatedCodesName"), updated, scope);
                    }
                }

                // Deletion pass. The getReadonlyFields map holds existing rows marked deleted in
                // onEntryChanged.
                if (grid.getReadonlyFields().count() > 0)
                {
                    Sequence deleted = new ArrayList();

                    Sequence rows = grid.getReadonlyFields().values();

                    for (int j = 0; j < rows.count(); j++)
                    {
                        Dictionary2 row = (Dictionary2)rows.get(j);

                        Dictionary2 backup = new Hashtable(row);

                        row.remove("MOREStyle");

                        // After a successful delete, each attachment column's recorded code is
                        // looked up under "gridCode.codeField.key" and the attachments found are
                        // deleted too.
                        if (qe.deleteByField(grid.getCode(), fv.getStringPropertyOr("entityKey", "code"), row.get("MOREKey")) > 0)
                        {
                            Sequence codes = new ArrayList();

                            for (int k = 0; k < ffields.count(); k++)
                            {
                                FormField fa = (FormField)ffields.get(k);

                                String code = (String)fieldEntryCodes.get(String.format("%s.%s.%s", grid.getCode(), fa.getStringPropertyOr("codeField", fa.getId()), row.get("MOREKey")));

                                if (!StringUtils.isNullOrEmpty(code))
                                {
                                    codes.add(code);
                                }
                            }

                            ((EntityChannel)qe).deleteAttachments(codes);

                            deleted.add(row.get("MOREKey"));

                            // The history entry is written with deleted=true, which unlinks
                            // earlier history of this record.
                            this.createHistory((String)row.get("MOREKey"), backup, null, true, fv.getId(), fv.copyProperties());
                        }
                    }

                    if (fv.getProperty("deletedCodesName") != null)
                    {
                        setVariable(fv.getProperty("deletedCodesName"), deleted, scope);
                    }
                }

                // All three pending maps are cleared whether or not each write succeeded. Dropping
                // the page cache makes the next queryData reload the grid from the source.
                grid.getRequiredFields().clear();
                grid.getVisibleFields().clear();
                grid.getReadonlyFields().clear();
                rowCache.remove(fv.getId());
            }
        }
    }

    /**
     * Gets a boolean value based on the key.
     *
     * @param key Key for the boolean value.
     * @return Boolean value.
     */
    public boolean getFlag(String key, boolean defaultValue)
    {
        // getRawValue gives null when the variable is absent, and ValueUtils.toBoolean receives
        // that null together with the default.
        return ValueUtils.toBoolean(getRawValue(key), defaultValue);
    }

    /**
     * Gets the code of this form.
     *
     * @return Current code.
     */
    public String getCode()
    {
        return (getSetting("code"));
    }

    /**
     * Treats key as a control id and value as a page number. The control must exist and be a
     * ViewModel.
     */
    @Override
    public void putInteger(String key, int value)
    {
        ViewModel model = (ViewModel)findControl(key);

        model.setPage(value);
    }

    /**
     * Same lookup as getFlag, converted with ValueUtils.toInt.
     */
    public int getInt(String key, int defaultValue)
    {
        return ValueUtils.toInt(getRawValue(key), defaultValue);
    }

    /**
     * Declares the arguments of this flow.
     */
    @Override
    public abstract String getLabel();

    /**
     * Publishes the return values of the form and commits the grid changes.
     *
     * @return Always true.
     */
    public boolean saveAndReturn()
    {
        // Nothing is published or committed during back navigation or after closeForm has cleared
        // the context.
        if (context == null || context.isBackNavigation)
        {
            return true;
        }

        int scope = this.getInt("returnScope", -1);

        // Grid return values are written as flow variables and are also added to the context's
        // return data.
        Dictionary2 returnValues = collectReturnValues();

        Enumeration enumKeys = returnValues.keys();

        while (enumKeys.hasMoreElements())
        {
            String key = (String)enumKeys.nextElement();

            setVariable(key, returnValues.get(key), scope);
        }

        context.addReturnData(returnValues);

        // Pending edits of every editable grid are written only after the return values have been
        // collected.
        commitReturnChanges(null);

        // Without an explicit returnValue, the selection of the first selection-enabled grid with
        // at least one item becomes the return value.
        if (returnValue == null)
        {
            for (int i = 0; i < fields.count(); i++)
            {
                FormField fv = (FormField)fields.get(i);

                if (fv instanceof ViewModel)
                {
                    ViewModel vm = (ViewModel)fv;

                    if (vm.isSelectionEnabled())
                    {
                        Sequence items = vm.getItems();

                        if (items.count() > 0)
                        {
                            returnValue = items;

                            break;
                        }
                    }
                }
            }
        }

        // The returnValue is published under returnName. Without a returnName the variable is
        // "returnValue", and returnScope then defaults to 1 instead of -1. For example, with
        // returnValue "X" and neither setting present, the call is setVariable("returnValue", "X",
        // 1). A returnName alone still publishes, even when the value is null.
        String name = this.getValue("returnName");

        if (returnValue != null || name != null)
        {
            if (name == null)
            {
                name = "returnValue";

                scope = this.getInt("returnScope", 1);
            }

            setVariable(name, returnValue, scope);
            context.putReturnData(name, returnValue);
        }

        return true;
    }

    public boolean hasFormCode()
    {
        return getFormCode() != null;
    }

    public boolean loadEntityState()
    {
        // entityKey defaults to "code" and is used by getEntityKeyValue, notifications and history.
        entity = this.getValue("entity");

        entityKey = this.getValue("entityKey", "code");

        // inputName defaults to "inputValue". When that variable is absent, the input falls back
        // to the "returnValue" variable.
        String name = this.getValue("inputName", "inputValue");

        inputValue = getOrDefault(name, this.getRawValue("returnValue"));

        // hasInput depends on whether either variable exists, not on its value, so a variable set
        // to null still counts as input.
        hasInput = this.hasValue(name) || this.hasValue("returnValue");

        return true;
    }

    public boolean showForm()
    {
        // ms1 times each phase and ms2 times the whole call, for the profiler log lines.
        long ms1 = System.currentTimeMillis(), ms2 = ms1;

        // Stored user settings are reapplied only on forward navigation and only when
        // storeSettings is on. The kernel must be a SessionSettings.
        if (!getContext().isBackNavigation && isSettingsStored())
        {
            SessionSettings se = (SessionSettings)getKernel();

            // Settings are stored under "flow|<code>" and hold one dictionary per field id, which
            // is handed to that field's onLoad.
            Dictionary2 settings = se.getUserSetting("flow|" + getCode(), getProfilerFor(getCode()));

            if (settings != null)
            {
                for (int i = 0; i < fields.count(); i++)
                {
                    FormField fv = (FormField)fields.get(i);

                    Dictionary2 fvSettings = (Dictionary2)settings.get(fv.getId());

                    if (fvSettings != null)
                    {
                        fv.onLoad(fvSettings);
                    }
                }
            }

            Logger.info(log, "Flow Profiler-micro: showForm (settings) {0}ms", System.currentTimeMillis() - ms1);

            ms1 = System.currentTimeMillis();
        }

        // Only the first show loads all grid data and attachments. Later shows of the same
        // instance reuse what is loaded.
        if (firstShow)
        {
            convert(null);

            firstShow = false;

            Logger.info(log, "Flow Profiler-micro: showForm (call) {0}ms", System.currentTimeMillis() - ms1);

            ms1 = System.currentTimeMillis();
        }

        // Help is looked up again on every show so that buildActions sees the current record.
        helpForm = findHelpForm();

        Logger.info(log, "Flow Profiler-micro: showForm (help) {0}ms", System.currentTimeMillis() - ms1);

        ms1 = System.currentTimeMillis();

        // formShown is set whatever the context returns, and that result is passed back to the
        // caller.
        boolean ret = context.showFormFlow(this);

        Logger.info(log, "Flow Profiler-micro: showForm (showFormFlow) {0}ms", System.currentTimeMillis() - ms1);

        formShown = true;

        Logger.info(log, "Flow Profiler-micro: showForm finished in {0}ms", System.currentTimeMillis() - ms2);

        return ret;
    }

    /**
     * Gets the field whose id is the form code.
     *
     * @return The FormField instance, or null.
     */
    public FormField findFormControl()
    {
        // Checks only top-level fields. With no formCode setting, no id equals null, so the result
        // is null.
        FormField fv = null;

        for (int i = 0; i < fields.count(); i++)
        {
            fv = (FormField)fields.get(i);

            if (fv.getId().equals(getSetting("formCode")))
            {
                return fv;
            }
        }

        return null;
    }

    public boolean isExportEnabled()
    {
        // The "export" variable wins. Without it, the global setting export.enabled decides,
        // defaulting to false.
        return getFlag("export", Settings.getBoolean("export.enabled", false));
    }

    /**
     * After a successful show, the variables named by each grid id are removed. convert stores the
     * loaded records in those variables.
     */
    public boolean showFormAndReset()
    {
        boolean res = showForm();

        if (res)
        {
            for (int i = 0; i < fields.count(); i++)
            {
                FormField fv = (FormField)fields.get(i);

                if (fv instanceof ViewModel)
                {
                    removeValue(fv.getId());
                }
            }
        }

        return res;
    }

    /**
     * Tells whether any editable field or grid differs from its initial
     * value.
     *
     * @return True if there are changes, false otherwise.
     */
    public boolean hasChanges()
    {
        // Only fields that are editable and visible count, and not those that are inherited or
        // driven by a formula.
        boolean ret = false;

        for (int i = 0; i < fields.count(); i++)
        {
            FormField field = (FormField)fields.get(i);

            if (!field.isInherited() && field.isEditable() && field.isVisible() && !field.hasFormula())
            {
                // A grid counts as changed when any of its pending creation, update or deletion
                // maps is non-empty.
                if ((field instanceof ViewModel) && (((ViewModel)field).getRequiredFields().count() > 0 || ((ViewModel)field).getVisibleFields().count() > 0 || ((ViewModel)field).getReadonlyFields().count() > 0))
                {
                    return true;
                }
                else if (!field.isAlwaysValid() && !(field instanceof ViewModel))
                {
                    // Other fields compare their current value with the initial one from
                    // getFieldValue. Some pairs count as unchanged: an empty string against a null
                    // or empty initial value, and a Boolean against the other side converted with
                    // toBoolean. For example, value "" with initial null is no change. Everything
                    // else goes to StringUtils.areEqual.
                    Object raw = getFieldValue(field);

                    Object value = field.getValue();

                    if (!(value instanceof String && StringUtils.isNullOrEmpty((String)value) && (raw == null || StringUtils.isNullOrEmpty(raw.toString()))) && !(value instanceof Boolean && value.equals(ValueUtils.toBoolean(raw))) && !(raw instanceof Boolean && raw.equals(ValueUtils.toBoolean(value))) && !StringUtils.areEqual(raw, value))
                    {
                        return true;
                    }
                }
            }
        }

        return ret;
    }

    public Dictionary2 collectValues()
    {
        // Writes each top-level field's current value, keyed by id, into the dictionary returned
        // by getRequestData and returns that same dictionary. Nested children are not added.
        Dictionary2 blob = context.getRequestData();

        for (int i = 0; i < fields.count(); i++)
        {
            FormField field = (FormField)fields.get(i);

            blob.put(field.getId(), field.getValue());
        }

        return blob;
    }

    public FormulaEvaluator createEvaluator()
    {
        // A new evaluator over the current values, so formulas see the latest user input.
        return new FormulaEvaluator(collectValues());
    }

    public boolean submit()
    {
        // Cleared first so that the form no longer reports as shown while it is being submitted.
        formShown = false;

        for (int i = 0; i < fields.count(); i++)
        {
            FormField fv = (FormField)fields.get(i);

            // Only editable ChannelEventHandler fields take part in record upgrades, using the
            // arguments from their arg.i/val.i properties.
            if (ChannelEventHandler.class.isInstance(fv) && fv.isEditable())
            {
                if (!StringUtils.isNullOrEmpty(fv.getProperty("pickFromSuper")))
                {
                    QueryEngine qe = getProfiler();

                    // For pickFromSuper, the upgraded record's code replaces the field value
                    // before the values are saved. With only upgradeEntity set, the upgrade runs
                    // and its result is ignored.
                    Dictionary2 record = qe.upgradeRecord(fv.getProperty("refEntity"), fv.getValue(), getArguments(fv));

                    if (record != null)
                    {
                        fv.setValue(record.get("code"));
                    }
                }
                else if (!StringUtils.isNullOrEmpty(fv.getProperty("upgradeEntity")))
                {
                    QueryEngine qe = getProfiler();

                    qe.upgradeRecord(fv.getProperty("upgradeEntity"), fv.getValue(), getArguments(fv));
                }
            }
        }

        return saveAndReturn();
    }

    /**
     * Collects the return values of the grids of this form.
     *
     * @return The return values by variable name.
     */
    public Dictionary2 collectReturnValues()
    {
        Dictionary2 ret = new Hashtable();

        // Tracks names already filled so that, for a returnName shared by several grids, the first
        // non-empty list is kept. If grid A (empty) and grid B (2 rows) both use "sel", A stores
        // its empty list and B replaces it.
        Dictionary2 returnValues = new Hashtable();

        for (int i = 0; i < fields.count(); i++)
        {
            FormField fv = (FormField)fields.get(i);

            if (fv instanceof ViewModel)
            {
                ViewModel grid = (ViewModel)fv;

                if (grid.isSelectionEnabled())
                {
                    Sequence list = grid.getItems();

                    // Multi-select grids publish the list of key values (entityKey, default
                    // "code") under returnKeysName and the item count as a string under
                    // returnCountName.
                    if (grid.isMultiSelect())
                    {
                        if (fv.getProperty("returnKeysName") != null)
                        {
                            String key = fv.getStringPropertyOr("entityKey", "code");

                            Sequence keys = new ArrayList();

                            for (int j = 0; j < list.count(); j++)
                            {
                                keys.add(((Dictionary2)list.get(j)).get(key));
                            }

                            ret.put(fv.getProperty("returnKeysName"), keys);
                        }

                        if (fv.getProperty("returnCountName") != null)
                        {
                            ret.put(fv.getProperty("returnCountName"), Integer.toString(list.count()));
                        }
                    }
                    else
                    {
                        // Single-select grids publish the first item's key under returnKeyName, or
                        // null when nothing is selected.
                        if (fv.getProperty("returnKeyName") != null)
                        {
                            Object value = null;

                            if (list.count() > 0)
                            {
                                String key = fv.getStringPropertyOr("entityKey", "code");

                                value = ((Dictionary2)list.get(0)).get(key);
                            }

                            ret.put(fv.getProperty("returnKeyName"), value);
                        }
                    }

                    String name = fv.getProperty("returnName");

                    if (name != null)
                    {
                        if ((returnValues.get(name) == null || ((Sequence)returnValues.get(name)).count() == 0))
                        {
                            returnValues.put(name, list);

                            ret.put(name, list);
                        }
                    }

                    // The current page is stored under "<code>lastShownPage". The key does not
                    // include the grid id, so with several load-enabled grids the last one wins.
                    if (grid.isLoadEnabled())
                    {
                        ret.put(this.getCode() + "lastShownPage", Integer.toString(grid.getCurrentPage()));
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Detaches the form field and releases the context of this flow.
     *
     * @return Always true.
     */
    public boolean closeForm()
    {
        FormField fv = findFormControl();

        if (fv != null)
        {
            // Detaches only the field whose id is the formCode. Clearing the context afterwards
            // turns later variable writes into no-ops.
            fv.detach();
        }

        context = null;

        return true;
    }

    protected ServiceResponse invokeService()
    {
        // Sends formValues with entry id -1 and prefetch on.
        return invoke(-1, true);
    }

    /**
     * Gets the formCode.
     *
     * @return The formCode.
     */
    public String getFormCode()
    {
        return (getSetting("formCode"));
    }

    /**
     * Gets the key of the input record.
     */
    public Object getEntityKeyValue()
    {
        // Sequence input: the first element's entityKey attribute, or null when empty. Dictionary
        // input: its entityKey attribute. Any other value is returned as is. For input {code:"C1"}
        // with entityKey "code", the result is "C1".
        Object key = inputValue;

        if (inputValue instanceof Sequence)
        {
            key = ((Sequence)inputValue).count() > 0 ? ((Dictionary2)((Sequence)inputValue).get(0)).get(entityKey) : null;
        }
        else if (inputValue instanceof Dictionary2)
        {
            key = ((Dictionary2)inputValue).get(entityKey);
        }

        return key;
    }

    public QueryRules newRules()
    {
        return this.newRules("");
    }

    protected Sequence buildNotifications()
    {
        Sequence notifications = new ArrayList();

        // Notifications are built only when notificationMessage.0 is set. Indexes continue until
        // notificationMessage.i is missing.
        if (!StringUtils.isNullOrEmpty(this.getValue("notificationMessage.0")))
        {
            Dictionary2 blob = context.getRequestData();

            // The formula context is the request data plus each field's stored form value by field
            // id.
            this.fillFieldValues(blob);

            FormulaEvaluator fe = new FormulaEvaluator(blob);

            for (int i = 0; this.getValue("notificationMessage." + i) != null; i++)
            {
                String message = this.getValue("notificationMessage." + i);
                String recipient = this.getValue("notificationRecipient." + i);

                // Entries with an empty recipient or message are skipped, and the loop moves on to
                // the next index.
                if (!StringUtils.isNullOrEmpty(recipient) && !StringUtils.isNullOrEmpty(message))
                {
                    Dictionary2 notification = new Hashtable();

                    notification.put("entityType", this.getValue("notificationEntity." + i, entity));

                    // The record comes from notificationRecord.i, or else from returnValue. A
                    // dictionary is reduced to its entityKey attribute, and only a String is kept.
                    // For example, returnValue {code:"R1"} gives entityCode "R1".
                    Object code = this.getOrDefault("notificationRecord." + i, returnValue);

                    if (code != null)
                    {
                        if (code instanceof Dictionary2)
                        {
                            code = ((Dictionary2)code).get(entityKey);
                        }

                        if (code instanceof String)
                        {
                            notification.put("entityCode", code);
                        }
                    }

                    // Message and recipient are evaluated as formulas only when they start with
                    // "("; otherwise they are used literally.
                    notification.put("message", message.startsWith("(") ? (String)fe.evaluate(message) : message);
                    notification.put("recipient", recipient.startsWith("(") ? (String)fe.evaluate(recipient) : recipient);

                    // The schedule is either the raw variable or, for a string starting with "(",
                    // the formula result. sendNotifications later casts it to DateTime.
                    Object date = this.getRawValue("notificationSchedule." + i);

                    if (date instanceof String && ((String)date).startsWith("("))
                    {
                        date = fe.evaluate((String)date);
                    }

                    notification.put("scheduleDate", date);

                    // The trigger is kept for isTriggered, which decides whether the notification
                    // is sent.
                    notification.put("trigger", this.getValue("notificationTrigger." + i));

                    notifications.add(notification);
                }
            }
        }

        return notifications;
    }

    public void storeFieldsToArgs()
    {
        long ms = System.currentTimeMillis();

        // Three sources are written in order, and later ones overwrite earlier ones: stored field
        // values, then the "args" dictionary variable, then the arg.i/val.i variables. For
        // example, a field "amount" holding 5 together with args {amount:7} gives 7. Keys not
        // written keep their earlier values.
        Dictionary2 values = this.collectCodeFields();

        Enumeration enumKeys = values.keys();

        while (enumKeys.hasMoreElements())
        {
            Object key = enumKeys.nextElement();

            formValues.put(key, values.get(key));
        }

        Dictionary2 d = (Dictionary2)this.getRawValue("args");

        if (d != null)
        {
            enumKeys = d.keys();

            while (enumKeys.hasMoreElements())
            {
                Object key = enumKeys.nextElement();

                formValues.put(key, d.get(key));
            }
        }

        for (int i = 0; this.getValue("arg." + i) != null; i++)
        {
            formValues.put(this.getValue("arg." + i), this.getRawValue("val." + i));
        }

        // Values of read-only attachment fields are then removed, so those columns are not sent.
        if (this.isAttachmentsEnabled())
        {
            for (int i = 0; i < fields.count(); i++)
            {
                FormField field = (FormField)fields.get(i);

                if (field instanceof ConnectorCapabilities && !field.isEditable())
                {
                    formValues.remove(field.getStringPropertyOr("codeField", field.getId()));
                }
            }
        }

        Logger.info(log, "Flow Profiler-micro (" + this + "): storeFieldsToArgs finished in {0}ms", System.currentTimeMillis() - ms);
    }

    public Dictionary2 collectCodeFields()
    {
        Dictionary2 blob = new Hashtable();

        for (int i = 0; i < fields.count(); i++)
        {
            FormField field = (FormField)fields.get(i);

            if (isStoredField(field))
            {
                // Keyed by the codeField property, or by the id when it is missing. Only top-level
                // fields accepted by isStoredField are included.
                blob.put(field.getStringPropertyOr("codeField", field.getId()), field.getValue());
            }
        }

        return blob;
    }

    protected boolean isAutoCommit()
    {
        // Subclasses can return false. While it is true, onEntryChanged commits a grid after each
        // edit when the grid's commitChanges resolves to true.
        return true;
    }

    public boolean isSyncAllowed()
    {
        boolean ret = false;

        Object value = this.getRawValue("allowSync");

        // An explicit allowSync variable decides. Without it, any editable top-level grid forces
        // false, and otherwise allowSyncDefault applies.
        if (value == null)
        {
            for (int i = 0; i < fields.count(); i++)
            {
                FormField fv = (FormField)fields.get(i);

                if (fv instanceof ViewModel)
                {
                    if (fv.isEditable())
                    {
                        return ret;
                    }
                }
            }

            ret = allowSyncDefault;
        }
        else
        {
            ret = ValueUtils.toBoolean(value);
        }

        return ret;
    }

    /**
     * Collects the argument declarations of this flow.
     *
     * @return The required and optional arguments.
     */
    public Dictionary2 getArgumentSpec()
    {
        // A fresh spec on every call; getLabel fills it through addRequired, addOptional, putOptional.
        argumentSpec = new Hashtable();

        getLabel();

        return argumentSpec;
    }

    public boolean validate()
    {
        for (int i = 0; i < fields.count(); i++)
        {
            // Earlier error messages are cleared so that only the messages from this validation
            // remain.
            FormField fv = (FormField)fields.get(i);

            fv.setErrorMessage(null);
        }

        return context.getChannel().validate(fields, this, createEvaluator());
    }

    public boolean isAttachmentsEnabled()
    {
        // A global setting, enabled by default. It controls attachment sync, attachment loading
        // and the exclusion of attachment columns.
        return (Settings.getBoolean("flow.attachments.support", true));
    }

    public boolean isSettingsStored()
    {
        return getFlag("storeSettings", false);
    }

    public void storeSettings()
    {
        // The counterpart of the restore in showForm: each field's getDefaultValues result is
        // stored by field id under "flow|<code>".
        Dictionary2 ra = new Hashtable();

        for (int i = 0; i < fields.count(); i++)
        {
            FormField field = (FormField)fields.get(i);

            Dictionary2 d = field.getDefaultValues();

            if (d != null)
            {
                ra.put(field.getId(), d);
            }
        }

        SessionSettings se = (SessionSettings)getKernel();

        se.setUserSetting("flow|" + getCode(), ra, getProfilerFor(getCode()));
    }

    public QueryEngine getProfiler()
    {
        // The form-level engine, cached under the key "".
        return getProfilerFor(null);
    }

    public KernelChannel getContext()
    {
        return context;
    }

    /**
     * Gets the kernel session of the current user context.
     *
     * @return The kernel for the current user context.
     */
    public UserSession getKernel()
    {
        // Needs a context, so it cannot be used after closeForm.
        return context.getSink();
    }

    public String getEntity()
    {
        return entity;
    }

    public String getEntityKey()
    {
        return entityKey;
    }

    public Sequence buildActions()
    {
        Sequence ret = new ArrayList();

        // With storeSettings on, an action is offered whose handler wraps this form.
        if (this.isSettingsStored())
        {
            Dictionary2 action = new Hashtable();

            action.put("code", "storeSettings");
            action.put("name", ResourceManager.resolveKey("Store Settings"));
            action.put("handler", new ProviderRefreshTask(this));

            ret.add(action);
        }

        String helpFlow = (String)this.getFlowValue("helpFlow", null);

        // The help action needs the helpForm found by the last showForm. It sets
        // "<helpFlow>.layout" to "help" and passes the help record, wrapped in a list, as that
        // flow's returnValue variable.
        if (!StringUtils.isNullOrEmpty(helpFlow) && ValueUtils.toBoolean(this.getFlowValue("helpEnabled", true)) && helpForm != null)
        {
            context.setVariable(helpFlow + ".layout", "help");

            ArrayList al = new ArrayList();
            al.add(helpForm);

            Dictionary2 vars = new Hashtable();
            vars.put("returnValue", al);

            Dictionary2 action = new Hashtable();

            action.put("code", helpFlow);
            action.put("name", this.translateMessage("Help"));
            action.put("type", "help");
            action.put("variables", vars);

            ret.add(action);
        }

        return ret;
    }

    public boolean isFormShown()
    {
        return formShown;
    }

    /**
     * Loads the grid data and the attachments of all fields, or only of the
     * field with the given id.
     *
     * @return Always null.
     */
    @Override
    public ServiceResponse convert(Object filter)
    {
        // codes and the local fields list run in parallel: index i of codes belongs to attachment
        // field i. The local list shadows the member within this method.
        Sequence codes = new ArrayList();
        Sequence fields = new ArrayList();

        for (int i = 0; i < this.fields.count(); i++)
        {
            FormField fv = (FormField)this.fields.get(i);

            if (filter == null || filter.equals(fv.getId()))
            {
                // Attachment fields that sit inside a grid are skipped here, because their values
                // are loaded per row in postProcessValues.
                if (fv instanceof ConnectorCapabilities && this.isAttachmentsEnabled() && !(fv.getParentField() instanceof ViewModel))
                {
                    Object raw = getFieldValue(fv);

                    // A list value is reduced to its first element, and the code is taken from a
                    // string or from a dictionary's "code". Anything else adds null, which keeps
                    // the lists aligned.
                    if (raw instanceof Sequence && ((Sequence)raw).count() > 0)
                    {
                        raw = ((Sequence)raw).get(0);
                    }

                    codes.add(raw instanceof String ? (String)raw : (raw instanceof Dictionary2 ? (String)((Dictionary2)raw).get("code") : null));

                    fields.add(fv);
                }
                else if (fv instanceof ViewModel && fv.isVisible())
                {
                    ViewModel vm = (ViewModel)fv;

                    // A full load (no filter) resets each grid. Grids with loading disabled are
                    // only invalidated and are not queried.
                    if (filter == null)
                    {
                        vm.reset();

                        if (!vm.isLoadEnabled())
                        {
                            fv.invalidate();

                            continue;
                        }
                    }

                    QueryResult qr = queryData(vm);

                    vm.setTotalCount(qr.getTotalCount());

                    if (!fv.isInherited())
                    {
                        // The records are stored as a variable under the grid id, except for
                        // inherited grids.
                        this.setValue(fv.getId(), qr.getRecords());
                    }

                    // Only a targeted refresh invalidates the grid here.
                    if (filter == fv.getId() || (filter != null && filter.equals(fv.getId())))
                    {
                        fv.invalidate();
                    }
                }
            }
        }

        // Attachments load only when preloadAttachments is on (default true). downloadOnMiss, also
        // true by default, lets the channel download missing files.
        if (ValueUtils.toBoolean(getFlowValue("preloadAttachments", true)))
        {
            for (int i = 0; i < fields.count(); i++)
            {
                FormField fv = (FormField)fields.get(i);

                Dictionary2 value = this.loadAttachment(fv, (String)codes.get(i), getFlag("downloadOnMiss", true));

                if (value != null)
                {
                    this.setValue(fv.getId(), value);

                    // The loaded code is recorded under "entity.codeField.<input key>" so that
                    // later syncs can compare against it.
                    fieldEntryCodes.put(String.format("%s.%s.%s", this.entity, fv.getStringPropertyOr("codeField", fv.getId()), this.getEntityKeyValue()), value.get("code"));
                }

                if (filter != null && filter.equals(fv.getId()))
                {
                    fv.invalidate();
                }
            }
        }

        // The loaded data goes into variables and fields, and nothing is returned.
        return null;
    }

    /**
     * Brings the stored attachment of a field in line with the row value,
     * deleting the old attachment and creating the new one when they differ.
     */
    protected Dictionary2 syncAttachment(FormField fv, Dictionary2 bp, String entityCode, String key)
    {
        Dictionary2 ret = null;

        String field = fv.getStringPropertyOr("codeField", fv.getId());

        // state is the attachment code last recorded for this row and column. value is the
        // attachment dictionary now in the row.
        String state = (String)fieldEntryCodes.get(String.format("%s.%s.%s", entityCode, field, key));

        Dictionary2 value = (Dictionary2)bp.get(field);

        // A missing orgunit is copied into the attachment from its row.
        if (value != null && !value.contains("orgunit") && bp.contains("orgunit"))
        {
            value.put("orgunit", bp.get("orgunit"));
        }

        EntityChannel qe = (EntityChannel)this.getProfilerFor(fv.getId());

        boolean hasState = !StringUtils.isNullOrEmpty(state);
        // Cases: state "A1" and value code "A1" returns {code:"A1"} and changes nothing. State
        // "A1" with value code "B2" deletes A1 and creates B2. No state with a value only creates.
        // State "A1" with no value deletes A1 and returns null.
        boolean mustCreate = value != null && (!hasState || !state.equals(value.get("code")));
        boolean mustDelete = hasState && (value == null || !state.equals(value.get("code")));

        if (!mustCreate && !mustDelete && state != null)
        {
            ret = new Hashtable();

            ret.put("code", state);
        }
        else
        {
            if (mustDelete)
            {
                qe.deleteAttachment(state);
            }

            // upload defaults to true and is passed to createAttachment.
            ret = mustCreate ? qe.createAttachment(value, this.getFlag("upload", true)) : null;
        }

        return ret;
    }

    public Dictionary2 lookupReference(FormField fv, String refEntity, String refAttribute, Object value, boolean fetchMissing)
    {
        Dictionary2 ret = null;

        // A null value returns null without any lookup.
        if (value == null)
        {
            ret = null;
        }
        else
        {
            // The cache key is "refEntity.refAttribute.value", for example "customer.code.C1". A
            // key that is already cached, even as null, is not fetched again.
            if (fetchMissing && !searchCache.contains(String.format("%s.%s.%s", refEntity, refAttribute, value)))
            {
                prefetchReferences(fv, new ArrayList(new Object[]{value}), refEntity, refAttribute);
            }

            // Null when the record was looked up and not found, or when fetching was off and
            // nothing was cached.
            ret = (Dictionary2)searchCache.get(String.format("%s.%s.%s", refEntity, refAttribute, value));
        }

        return ret;
    }

    /**
     * Loads an attachment, first from the local resources and then from the
     * entity channel of the field.
     *
     * @param attachment The attachment code.
     * @param download Download the attachment when it is missing.
     * @return The attachment, or null.
     */
    public Dictionary2 loadAttachment(FormField fv, String attachment, boolean download)
    {
        Dictionary2 ret = null;

        if (!StringUtils.isNullOrEmpty(attachment))
        {
            // Local resources come first. When the resource is registered but its bytes are
            // missing, the resource is refreshed once and the read is retried.
            if (ResourceManager.findResource(attachment, null, getKernel()) != null)
            {
                byte[] data = getBytes(attachment);

                if (data == null)
                {
                    ResourceManager.refresh(new ArrayList(new Object[]{attachment}));

                    data = getBytes(attachment);
                }

                // A local hit returns data with both name and code set to the attachment code.
                // Empty data falls through to the entity channel.
                if (data != null && data.length > 0)
                {
                    ret = new Hashtable();

                    ret.put("data", data);
                    ret.put("name", attachment);
                    ret.put("code", attachment);

                    return ret;
                }
            }

            // Cancellable attachment fields always request a download from the channel.
            if (fv instanceof ConnectorCapabilities && ((ConnectorCapabilities)fv).isCancellable())
            {
                download = true;
            }

            // The engine for this field must be an EntityChannel.
            ret = ((EntityChannel)this.getProfilerFor(fv.getId())).readAttachment(attachment, download);
        }

        return ret;
    }

    protected Sequence syncAttachments(Dictionary2 row, String code, String key, Sequence fields)
    {
        Sequence ret = new ArrayList();

        if (this.isAttachmentsEnabled())
        {
            for (int i = 0; i < fields.count(); i++)
            {
                FormField fv = (FormField)fields.get(i);

                // Each editable attachment column is replaced in the row by the synced code, or by
                // null when there is none, so the row holds codes and not attachment dictionaries.
                if (fv instanceof ConnectorCapabilities && fv.isEditable())
                {
                    String value = null;

                    Dictionary2 record = syncAttachment(fv, row, code, key);

                    if (record != null)
                    {
                        value = (String)record.get("code");
                    }

                    row.put(fv.getStringPropertyOr("codeField", fv.getId()), value);

                    if (!StringUtils.isNullOrEmpty(value))
                    {
                        ret.add(value);
                    }
                }
            }
        }

        // Holds the non-empty codes. commitReturnChanges deletes them when an insert fails.
        return ret;
    }

    /**
     * Creates the control described by the configuration, applying the
     * style and property rules of the control.
     */
    public FormField createField(Dictionary2 config, Dictionary2 values)
    {
        FormField fv = null;

        String ctrl = (String)config.get("code");

        String type = (String)config.get("type");

        // The base style is the "*" style with the style for this type merged in.
        Dictionary2 nra = Settings.getStyle("*");
        ((Hashtable)nra).merge(Settings.getStyle(type));

        if (!StringUtils.isNullOrEmpty(ctrl))
        {
            String parent = (String)config.get("parent");

            if (!StringUtils.isNullOrEmpty(parent))
            {
                // The parent's saved "*" and "*<type>" rules are merged into this control's style,
                // so children inherit what their parent declared.
                Dictionary2 ra = (Dictionary2)this.styleRules.get(parent);

                if (ra != null)
                {
                    String[] targets = new String[]{"*", "*" + type};

                    for (String target : targets)
                    {
                        Dictionary2 va = (Dictionary2)ra.get(target);

                        if (va != null)
                        {
                            ((Hashtable)nra).merge(va);
                        }
                    }
                }
            }

            // Property rules from the flow model can override configuration values. They are
            // applied to a copy, and that copy replaces config.
            Sequence rules = context.getFlowModel().getFieldProperties(ctrl, this.getKernel());

            if (rules.count() > 0)
            {
                if (values == null)
                {
                    values = context.getRequestData();
                }

                FormulaEvaluator fe = new FormulaEvaluator(values);

                Variables evalCtx = context.getVariables();

                Dictionary2 nc = new Hashtable(config);
                Sequence remap = new ArrayList();

                for (int i = 0; i < rules.count(); i++)
                {
                    Dictionary2 rule = (Dictionary2)rules.get(i);

                    String key = (String)rule.get("name");

                    String propertyType = (String)rule.get("propertyType");

                    String v = (String)rule.get("value");

                    Object va = v;

                    // How a rule value is resolved: flowvar reads a flow variable, system
                    // evaluates "(systemvar v)", sessionvar reads the session, formula evaluates
                    // v, and any other type keeps the literal string.
                    if ("flowvar".equals(propertyType))
                    {
                        va = evalCtx.get(v);
                    }
                    else if ("system".equals(propertyType))
                    {
                        va = fe.evaluate("(systemvar " + v + ")");
                    }
                    else if ("sessionvar".equals(propertyType))
                    {
                        va = getKernel().getSessionValue(v);
                    }
                    else if ("formula".equals(propertyType))
                    {
                        va = fe.evaluate(v);
                    }

                    // Channel-specific rules are applied after the generic ones
                    if (key.startsWith(this.getContext().getChannelConfig().getId() + "."))
                    {
                        // A rule named "<channelId>.<key>" is saved and applied after all generic
                        // rules, so for channel "web" the rule "web.width"=200 beats "width"=100
                        // in either order.
                        key = key.replace(this.getContext().getChannelConfig().getId() + ".", "");

                        Dictionary2 node = new Hashtable();

                        node.put("name", key);
                        node.put("value", va);

                        remap.add(node);
                    }
                    else
                    {
                        // Keys starting with "style." go into the style dictionary, and all others
                        // into the configuration.
                        if (!key.startsWith("style."))
                        {
                            nc.put(key, va);
                        }
                        else
                        {
                            nra.put(key, va);
                        }
                    }
                }

                for (int i = 0; i < remap.count(); i++)
                {
                    Dictionary2 node = (Dictionary2)remap.get(i);

                    String key = (String)node.get("name");

                    Object va = node.get("value");

                    if (!key.startsWith("style."))
                    {
                        nc.put(key, va);
                    }
                    else
                    {
                        nra.put(key, va);
                    }
                }

                config = nc;
            }

            // "style.*..." rules are kept for the child controls of this control
            Enumeration enumKeys2 = nra.keys();

            while (enumKeys2.hasMoreElements())
            {
                String key = (String)enumKeys2.nextElement();

                Object value = nra.get(key);

                // A "style.*..." key is moved out of this control's style and into styleRules
                // under this control. The second dot segment becomes the target:
                // "style.*button.color" is saved as ["*button"]["style.color"] and applies to
                // children of type "button", and "style.*.color" applies to every child.
                if (key.startsWith("style.*"))
                {
                    nra.remove(key);

                    String sid = StringUtils.split(key, new Character('.').charValue())[1];

                    Dictionary2 ra = (Dictionary2)this.styleRules.get(ctrl);

                    if (ra == null)
                    {
                        ra = new Hashtable();

                        this.styleRules.put(ctrl, ra);
                    }

                    if (!ra.contains(sid))
                    {
                        ra.put(sid, new Hashtable());
                    }

                    ((Dictionary2)ra.get(sid)).put(key.replace("." + sid, ""), value);
                }
            }
        }

        // An unknown type is logged. It then returns null when config.fallback is false; otherwise
        // the class under the fallback key is used.
        Class ft = (Class)ctrlTypes.get(type);

        if (ft == null)
        {
            Logger.warn(log, "Unable to load ctrl type for '" + type + "' using default");

            if (!ValueUtils.toBoolean(config.get("fallback"), true))
            {
                return null;
            }

            ft = (Class)ctrlTypes.get("0000000068");
        }

        try
        {
            // getLabel is called inside the try as well, so an exception from it also ends in
            // null.
            fv = (FormField)ft.newInstance();

            fv.getLabel();
        }
        catch (Exception ex)
        {
            Logger.error(log, "Load ctrl type failed", ex);

            return null;
        }

        fv.initFromProperties(config, nra, this, values);

        // A "<id>.mode" variable sets the mode by name. Without one, the form-level mode applies.
        if (this.hasValue(fv.getId() + ".mode"))
        {
            fv.setModeFromName(this.getValue(fv.getId() + ".mode"));
        }
        else
        {
            fv.updateModeAfterEvent(this.mode);
        }

        return fv;
    }

    public final QueryResult queryData(ViewModel sender)
    {
        QueryResult ret = null;

        // Without a context an empty result is returned, with no query.
        if (context == null)
        {
            ret = new QueryResult(new ArrayList());
        }
        else
        {
            FormField field = (FormField)sender;

            QueryRules filter = sender.getFilter();

            QueryEngine channel = this.getProfilerFor(field.getId());

            if (field.isEditable())
            {
                // On back navigation the page cache is replaced with the "<id>cache" variable that
                // saveState wrote, which restores pending edits and the pages already seen.
                if (context.isBackNavigation)
                {
                    rowCache.put(field.getId(), this.getRawValue(field.getId() + "cache"));
                }

                Dictionary2 tda = (Dictionary2)rowCache.get(field.getId());

                if (tda == null)
                {
                    tda = new Hashtable();

                    rowCache.put(field.getId(), tda);
                }

                // A cached page is reused, together with the stored total. Otherwise the page is
                // fetched, post-processed and cached.
                Sequence tre = (Sequence)tda.get(sender.getCurrentPage());

                if (tre == null)
                {
                    ret = channel.findPage(sender.getCode(), sender.getCurrentPage(), sender.getLevel(), filter);

                    Sequence rows = ret.getRecords();

                    this.postProcessValues(rows, field.getFields(), sender.getCode(), filter);

                    tda.put(sender.getCurrentPage(), rows);

                    for (int i = 0; i < rows.count(); i++)
                    {
                        Dictionary2 row = (Dictionary2)rows.get(i);

                        // Each row is tagged with MOREKey, the value of its entityKey column. For
                        // entityKey "id" and row {id:7}, MOREKey is 7. onEntryChanged and commits
                        // match rows by this key.
                        row.put("MOREKey", row.get(field.getStringPropertyOr("entityKey", "code")));
                    }

                    tda.put("total", ret.getTotalCount());
                }
                else
                {
                    ret = new QueryResult(tre, ((Integer)tda.get("total")).intValue());
                }
            }
            else if ("0000001019".equals(field.getType()) && field.getProperty("readPage") == null && this.getValue(field.getId() + ".readPage") == null || "0000001028".equals(field.getType()))
            {
                // One type without readPage (as property or "<id>.readPage" variable), and a
                // second listed type, read all matching rows, with the total set to the row count.
                // Other read-only grids read one page.
                Sequence recs = channel.findWhere(sender.getCode(), filter);

                this.postProcessValues(recs, field.getFields(), sender.getCode(), filter);

                ret = new QueryResult(recs, recs.count());
            }
            else
            {
                ret = channel.findPage(sender.getCode(), sender.getCurrentPage(), sender.getLevel(), filter);

                this.postProcessValues(ret.getRecords(), field.getFields(), sender.getCode(), filter);
            }
        }

        return ret;
    }

    public String export(Connector connector)
    {
        boolean showSectionHeaders = false;

        Dictionary2 args = new Hashtable();
        args.put("title", getName());

        // The connector creates the output instance. Every later command is sent with that
        // instance, and filePath followed by close finishes the export.
        Object instance = connector.execute("instance", args);

        // Section headers for the other sections are shown only outside the "search" flow and only
        // when some top-level field is a table type.
        if (!"search".equals(flowName))
        {
            for (int i = 0; i < fields.count(); i++)
            {
                FormField field = (FormField)fields.get(i);

                if ("0000000135".equals(field.getType()) || "0000000136".equals(field.getType()))
                {
                    showSectionHeaders = true;

                    break;
                }
            }
        }

        boolean nestedTables = false;

        for (int i = 1; i < fields.count(); i++)
        {
            FormField field = (FormField)fields.get(i);

            if ("0000000135".equals(field.getType()) || "0000000136".equals(field.getType()))
            {
                nestedTables = true;

                break;
            }
        }

        Sequence outputFields;

        // With a table after the first field, the children of the first field are exported
        if (nestedTables)
        {
            FormField field = (FormField)fields.get(0);

            outputFields = field.getFields();
        }
        else
        {
            outputFields = getFields();
        }

        for (int i = 0; i < outputFields.count(); i++)
        {
            FormField outputField = (FormField)outputFields.get(i);

            // Fields that are not exportable are skipped entirely.
            if (!outputField.isExportable())
            {
                continue;
            }

            // Table fields export a section header, a header row of their children's names, every
            // row, and then footer rows.
            if ("0000000135".equals(outputField.getType()) || "0000000136".equals(outputField.getType()))
            {
                Sequence subFields = outputField.getFields();
                Sequence codeFields = new ArrayList();
                Sequence labels = new ArrayList();
                Sequence footerFields = new ArrayList();

                for (int j = 0; j < subFields.count(); j++)
                {
                    FormField sf = (FormField)subFields.get(j);

                    // Row cells are read by each child's codeField, or by its id, and formatRow
                    // then formats them with that child's toText.
                    if (!StringUtils.isNullOrEmpty(sf.getProperty("codeField")))
                    {
                        codeFields.add(sf.getProperty("codeField"));
                    }
                    else
                    {
                        codeFields.add(sf.getId());
                    }

                    labels.add(sf.getName());

                    if (sf.getProperty("footerFormula") != null)
                    {
                        footerFields.add(sf);
                    }
                }

                args = new Hashtable();
                args.put("instance", instance);
                args.put("name", outputField.getName());

                connector.execute("writeSectionHeader", args);

                args = new Hashtable();
                args.put("instance", instance);
                args.put("values", labels);

                connector.execute("writeHeaderRow", args);

                Sequence rows = (Sequence)outputField.getValue();

                ViewModel grid = (ViewModel)outputField;
                QueryRules qr = grid.getFilter();

                // With a level other than -1, the grid is queried again for all matching rows, not
                // just the shown page.
                if (grid.getLevel() != -1)
                {
                    rows = this.getProfilerFor(outputField.getId()).findWhere(grid.getCode(), qr);
                }

                this.postProcessValues(rows, outputField.getFields(), grid.getCode(), qr);

                for (int j = 0; j < rows.count(); j++)
                {
                    Dictionary2 row = (Dictionary2)rows.get(j);

                    args = new Hashtable();
                    args.put("instance", instance);
                    args.put("values", this.formatRow(subFields, row, codeFields));

                    connector.execute("writeRow", args);
                }

                if (footerFields.count() > 0)
                {
                    // Footer formulas see the request data plus field values under the form
                    // control, collected breadth-first. Container fields are expanded into their
                    // children, and the first value seen for an id is kept.
                    Dictionary2 footerValues = context.getRequestData();

                    ObjectQueue queue = new ObjectQueue(this.findFormControl().getFields().elements());

                    while (queue.count() > 0)
                    {
                        FormField field = (FormField)queue.dequeue();

                        if (!footerValues.contains(field.getId()))
                        {
                            if (field.isAlwaysValid() && !(field instanceof ViewModel))
                            {
                                Sequence children = field.getFields();

                                for (int k = 0; k < children.count(); k++)
                                {
                                    queue.enqueue(children.get(k));
                                }
                            }
                            else
                            {
                                footerValues.put(field.getId(), field.getValue());
                            }
                        }
                    }

                    FormulaEvaluator fe = new FormulaEvaluator(footerValues);

                    for (int j = 0; j < footerFields.count(); j++)
                    {
                        FormField field = (FormField)footerFields.get(j);

                        // Each footer row holds the field name and its formatted formula result,
                        // with "" for null.
                        String value = field.toText(fe.evaluate(field.getProperty("footerFormula")));

                        if (value == null)
                        {
                            value = "";
                        }

                        Sequence row = new ArrayList();
                        row.add(field.getName());
                        row.add(value);

                        args = new Hashtable();
                        args.put("instance", instance);
                        args.put("values", row);

                        connector.execute("writeFooterRow", args);
                    }
                }
            }
            else if (!outputField.getType().equals("0000001019"))
            {
                // Only container fields outside the "search" flow are exported here: a header row
                // with null values, followed by one name/value row for each non-container child.
                if (!outputField.isAlwaysValid() || "search".equals(flowName))
                {
                    continue;
                }

                Sequence subFields = outputField.getFields();

                String name = (String)outputField.getDisplayName();

                if (showSectionHeaders && !StringUtils.isNullOrEmpty(name))
                {
                    args = new Hashtable();
                    args.put("instance", instance);
                    args.put("name", name);

                    connector.execute("writeSectionHeader", args);
                }

                args = new Hashtable();
                args.put("instance", instance);
                args.put("values", null);

                connector.execute("writeHeaderRow", args);

                for (int j = 0; j < subFields.count(); j++)
                {
                    FormField field = (FormField)subFields.get(j);

                    if (!field.isAlwaysValid())
                    {
                        args = new Hashtable();
                        args.put("instance", instance);
                        args.put("values", buildFieldRow(field));

                        connector.execute("writeFieldRow", args);
                    }
                }
            }
            else
            {
                if (showSectionHeaders)
                {
                    args = new Hashtable();
                    args.put("instance", instance);
                    args.put("name", outputField.getName());

                    connector.execute("writeSectionHeader", args);
                }

                // This type is exported through writeImage from getIndexed(1024, 768), and nothing
                // is written when that returns null.
                Object outImage = outputField.getIndexed(1024, 768);

                if (outImage != null)
                {
                    args = new Hashtable();
                    args.put("instance", instance);
                    args.put("image", outImage);

                    connector.execute("writeImage", args);
                }
            }
        }

        args = new Hashtable();
        args.put("instance", instance);

        String ret = (String)connector.execute("filePath", args);

        args = new Hashtable();
        args.put("instance", instance);

        connector.execute("close", args);

        return ret;
    }

    public void init(Dictionary2 attributes, KernelChannel context)
    {
        // getLabel runs before attributes and context are set, so it must not depend on them; its
        // declarations are kept only if getArgumentSpec has already created a spec.
        getLabel();

        // attributes and context are set before initFlow, because controls created during initFlow
        // read settings and the context.
        this.attributes = attributes;
        this.context = context;
        // Each init starts with a new field list and empty form values.
        fields = new ArrayList();
        formValues = new Hashtable();
        this.context.initFlow(this, fields);
    }

    protected void resolveVirtualFields(Sequence fields, Dictionary2 bp, Dictionary2 requestData)
    {
        for (int i = 0; i < fields.count(); i++)
        {
            FormField field = (FormField)fields.get(i);

            String codeField = field.getStringPropertyOr("codeField", field.getId());

            String refType = field.getProperty("refType");

            String refValue = field.getProperty("refValue");

            // A field with this refType and a refValue is skipped.
            if ("0000000148".equals(refType) && !StringUtils.isNullOrEmpty(refValue))
            {
                continue;
            }

            // bp maps the virtual source id to the controls with that id, as built in
            // postProcessValues. requestData is the row being filled.
            Sequence virtualFields = (Sequence)bp.get(field.getProperty("virtual"));

            if (virtualFields != null)
            {
                for (int k = 0; k < virtualFields.count(); k++)
                {
                    FormField vfield = (FormField)virtualFields.get(k);

                    String vcodeField = vfield.getStringPropertyOr("codeField", vfield.getId());

                    // A reference source is resolved to its record, and that record's
                    // virtualAttribute is copied into the row under this field's codeField. For
                    // example, with source "customer"="C1", record {code:"C1", name:"Alpha"} and
                    // virtualAttribute "name", the row gets "Alpha".
                    if (vfield instanceof ChannelEventHandler)
                    {
                        Dictionary2 record = lookupReference(vfield, vfield.getProperty("refEntity"), vfield.getStringPropertyOr("refAttribute", "code"), requestData.get(vcodeField), true);

                        if (record != null)
                        {
                            requestData.put(codeField, record.get(field.getProperty("virtualAttribute")));

                            if (field instanceof ChannelEventHandler)
                            {
                                lookupReference(field, field.getProperty("refEntity"), field.getStringPropertyOr("refAttribute", "code"), requestData.get(codeField), true);
                            }
                        }
                    }
                    else
                    {
                        // A plain source gets the row value, and this field's current value is
                        // copied into the row.
                        vfield.setValue(requestData.get(vcodeField));

                        requestData.put(codeField, field.getValue());
                    }
                }
            }
        }
    }

    protected void evaluateFormulas(Sequence fields, Dictionary2 bp, Sequence fv)
    {
        Dictionary2 blob = context.getRequestData();

        // The row is copied, and each control id is mapped to the row value under its codeField.
        // The result is stored as "fieldsValue" in the request data, so formulas can read
        // "fieldsValue.<id>".
        Dictionary2 values = new Hashtable(bp);

        for (int i = 0; i < fv.count(); i++)
        {
            FormField field = (FormField)fv.get(i);

            values.put(field.getId(), bp.get(field.getStringPropertyOr("codeField", field.getId())));
        }

        blob.put("fieldsValue", values);

        FormulaEvaluator fe = new FormulaEvaluator(blob);

        for (int i = 0; i < fields.count(); i++)
        {
            FormField field = (FormField)fields.get(i);

            String codeField = field.getStringPropertyOr("codeField", field.getId());

            // Results go into the row and into fieldsValue, so a later formula field sees the
            // results of the earlier ones in list order.
            bp.put(codeField, fe.evaluate(field.getProperty("formula")));

            values.put(codeField, fe.evaluate(field.getProperty("formula")));
        }
    }

    protected void loadAttachments(Sequence fields, Dictionary2 bp, String entityCode)
    {
        for (int i = 0; i < fields.count(); i++)
        {
            FormField field = (FormField)fields.get(i);

            String codeField = field.getStringPropertyOr("codeField", field.getId());

            Object value = bp.get(codeField);

            String tem;

            if (value != null && value instanceof Dictionary2)
            {
                tem = (String)((Dictionary2)value).get("code");
            }
            else
            {
                tem = (String)value;
            }

            // The code in the row is replaced by the loaded attachment, or by null, without
            // downloading.
            bp.put(codeField, loadAttachment(field, tem, false));

            // The original code is recorded under "entityCode.codeField.<row code>". For entity
            // "doc", column "file", row code "R1" and value "F9", the entry "doc.file.R1" holds
            // "F9".
            fieldEntryCodes.put(String.format("%s.%s.%s", entityCode, codeField, bp.get("code")), tem);
        }
    }

    /**
     * Resolves references, virtual fields, formulas and attachments of the
     * given rows and of their entries.
     */
    protected void postProcessValues(Sequence rows, Sequence controls, String code, QueryRules filter)
    {
        // Nothing to do for null or empty rows.
        if (rows == null || rows.count() == 0)
        {
            return;
        }

        long ms = System.currentTimeMillis();

        // A copy is used because container children are appended while the loop runs. The loop
        // bound is read again on each pass, so nested containers at any depth are flattened.
        Sequence fields = ((ArrayList)controls).clone();

        Sequence sp = new ArrayList();
        Sequence vfields = new ArrayList();
        Sequence cfields = new ArrayList();
        Sequence ffields = new ArrayList();

        for (int i = 0; i < fields.count(); i++)
        {
            FormField f = (FormField)fields.get(i);

            // Sorts the controls into reference types, virtual fields, formula fields and
            // attachment fields. A control can fall into several groups.
            if ("0000000072".equals(f.getType()) || "0000000090".equals(f.getType()))
            {
                sp.add(f);
            }

            if (f.isVirtual())
            {
                vfields.add(f);
            }

            if (f.hasFormula())
            {
                cfields.add(f);
            }

            if (isAttachmentsEnabled() && f instanceof ConnectorCapabilities)
            {
                ffields.add(f);
            }

            if (f.isAlwaysValid())
            {
                ((ArrayList)fields).addRange(f.getFields());
            }
        }

        // Returns early when no control needs work.
        if (sp.count() == 0 && vfields.count() == 0 && cfields.count() == 0 && ffields.count() == 0)
        {
            return;
        }

        Dictionary2 va = new Hashtable();

        // For each virtual field, collects every other control whose id matches its "virtual"
        // source, without duplicates.
        if (vfields.count() > 0)
        {
            for (int i = 0; i < vfields.count(); i++)
            {
                FormField f = (FormField)vfields.get(i);

                String name = f.getProperty("virtual");

                for (int j = 0; j < fields.count(); j++)
                {
                    FormField cf = (FormField)fields.get(j);

                    if (cf != f && cf.getId().equals(name))
                    {
                        if (va.get(name) == null)
                        {
                            va.put(name, new ArrayList());
                        }

                        Sequence vl = (Sequence)va.get(name);

                        if (!vl.contains(cf))
                        {
                            vl.add(cf);
                        }
                    }
                }
            }
        }

        if (sp.count() > 0)
        {
            // References are fetched in a batch for all rows first, one query per control, so the
            // per-row steps below read from searchCache.
            resolveReferences(sp, rows);
        }

        // Attachments are loaded per row only when preloadAttachments is on (default true).
        boolean createAttachments = ValueUtils.toBoolean(getFlowValue("preloadAttachments", true));

        for (int i = 0; i < rows.count(); i++)
        {
            Dictionary2 row = (Dictionary2)rows.get(i);

            if (vfields.count() > 0)
            {
                resolveVirtualFields(vfields, va, row);
            }

            if (cfields.count() > 0)
            {
                evaluateFormulas(cfields, row, fields);
            }

            if (createAttachments && ffields.count() > 0)
            {
                loadAttachments(ffields, row, code);
            }

            // Grouped queries put detail rows in "entries". Those get the same processing as their
            // rows. filter must not be null.
            if (filter.getGroupBy().count() > 0 || filter.getGroups().count() > 0)
            {
                Sequence er = (Sequence)row.get("entries");

                if (er != null && er.count() > 0)
                {
                    if (sp.count() > 0)
                    {
                        resolveReferences(sp, er);
                    }

                    for (int j = 0; j < er.count(); j++)
                    {
                        Dictionary2 entry = (Dictionary2)er.get(j);

                        if (vfields.count() > 0)
                        {
                            resolveVirtualFields(vfields, va, entry);
                        }

                        if (cfields.count() > 0)
                        {
                            evaluateFormulas(cfields, entry, fields);
                        }

                        if (createAttachments && ffields.count() > 0)
                        {
                            loadAttachments(ffields, entry, code);
                        }
                    }
                }
            }
        }

        Logger.info(log, "Flow Profiler-micro: postProcessValue finished in {0}ms", System.currentTimeMillis() - ms);
    }

    /**
     * Fetches the referenced records for the given ids and caches them by
     * entity, attribute and id.
     */
    protected void prefetchReferences(FormField control, Sequence ids, String refEntity, String refAttribute)
    {
        String sp = control.getProperty("searchProcess");

        // Without searchProcess, records are fetched by a single query. With searchProcess, one
        // service call is made per id.
        if (StringUtils.isNullOrEmpty(sp))
        {
            if (!StringUtils.isNullOrEmpty(refEntity))
            {
                // The query copies the control's properties. Column rules whose values start with
                // "dynamic:" are turned off, and nested filter lists are walked breadth-first to
                // find them.
                QueryRules qr = new QueryRules(control.copyProperties());

                ObjectQueue queue = new ObjectQueue();

                queue.enqueue(qr.getFilters());

                // Dynamic filters cannot be resolved here
                while (queue.count() > 0)
                {
                    Object item = queue.dequeue();

                    if (item instanceof ColumnRule)
                    {
                        ColumnRule column = (ColumnRule)item;

                        if (column.getValue() != null && column.getValue().toString().startsWith("dynamic:"))
                        {
                            column.setInactive();
                        }
                    }
                    else if (item instanceof FilterList)
                    {
                        FilterList list = (FilterList)item;

                        for (int i = 0; i < list.getCount(); i++)
                        {
                            queue.enqueue(list.get(i));
                        }
                    }
                }

                qr.add(new ColumnRule(refAttribute, ComparisonType.IN, ids));

                Sequence matches = getProfilerFor(control.getId()).findWhere(refEntity, qr);

                if (matches != null && matches.count() > 0)
                {
                    // Records are cached by their own refAttribute value. The loop caches at most
                    // as many records as there are ids.
                    for (int i = 0; i < matches.count() && i < ids.count(); i++)
                    {
                        Dictionary2 record = (Dictionary2)matches.get(i);

                        searchCache.put(String.format("%s.%s.%s", refEntity, refAttribute, record.get(refAttribute)), record);
                    }
                }

                // Ids that nothing matched are cached as null, so they are not queried again.
                for (int i = 0; i < ids.count(); i++)
                {
                    String key = String.format("%s.%s.%s", refEntity, refAttribute, ids.get(i));

                    if (!searchCache.contains(key))
                    {
                        searchCache.put(key, null);
                    }
                }
            }
        }
        else
        {
            for (int i = 0; i < ids.count(); i++)
            {
                Dictionary2 args = new Hashtable();

                args.put("$operation", "selectrecord");
                args.put("$process", sp);

                args.put("entity", refEntity);

                args.put("key", refAttribute);

                args.put("value", ids.get(i));

                // Each call sends $operation "selectrecord", $process, entity, key and value.
                // Failed or empty answers are not cached and will be asked again.
                ServiceResponse response = getContext().invoke(args, -1, false);

                if (response.isSuccess() && response.getResults() != null && response.getResults().count() > 0)
                {
                    // Several matches are skipped unless acceptDuplicates resolves to true, in
                    // which case the first one is cached.
                    if (response.getResults().count() != 1 && !ValueUtils.toBoolean(control.resolveField("acceptDuplicates", false)))
                    {
                        continue;
                    }

                    searchCache.put(String.format("%s.%s.%s", refEntity, refAttribute, ids.get(i)), response.getResults().get(0));
                }
            }
        }
    }

    protected void createHistory(String key, Dictionary2 record, Dictionary2 changes, boolean deleted)
    {
        // Uses the form code as profiler id and the flow variables as properties.
        createHistory(key, record, changes, deleted, getCode(), getContext().getVariables());
    }

    /**
     * Writes a history record for a created, updated or deleted record when
     * the properties ask for it.
     */
    protected void createHistory(String key, Dictionary2 record, Dictionary2 changes, boolean deleted, String profilerId, Dictionary2 properties)
    {
        // Writes only when createHistory is true. Every attribute name can be overridden, with the
        // defaults shown.
        if (ValueUtils.toBoolean(properties.get("createHistory"), false))
        {
            String historyEntity = (String)getConfigValue("createHistory.entity", "history", properties);

            String dateAttribute = (String)getConfigValue("createHistory.date.attribute", "date", properties);

            String formulaAttribute = (String)getConfigValue("createHistory.formula.attribute", "formula", properties);

            String serviceAttribute = (String)getConfigValue("createHistory.service.attribute", "service", properties);

            String userAttribute = (String)getConfigValue("createHistory.user.attribute", "user", properties);

            String entityAttribute = (String)getConfigValue("createHistory.entity.attribute", "entity", properties);

            String recordAttribute = (String)getConfigValue("createHistory.record.attribute", "record", properties);

            String nameAttribute = (String)getConfigValue("createHistory.name.attribute", "name", properties);

            String parentEntityAttribute = (String)getConfigValue("createHistory.parentEntity.attribute", "parentEntity", properties);

            String parentRecordAttribute = (String)getConfigValue("createHistory.parentRecord.attribute", "parentRecord", properties);

            String parentNameAttribute = (String)getConfigValue("createHistory.parentName.attribute", "parentName", properties);

            // storeAttributes is a comma list, default "name", of record attributes that fill the
            // history name.
            String[] pla = ((String)getConfigValue("storeAttributes", "name", properties)).split(",");

            Sequence pl = new ArrayList();

            for (String x : pla)
            {
                pl.add(x.trim());
            }

            Dictionary2 history = new Hashtable();

            String historyFormula = (String)getConfigValue("createHistory.formula", null, properties);

            String historyService = (String)getConfigValue("createHistory.service", null, properties);

            history.put(userAttribute, getKernel().getUser());
            history.put(dateAttribute, getKernel().getCurrentTime());
            history.put(serviceAttribute, historyService);
            history.put(formulaAttribute, historyFormula);

            history.put(entityAttribute, entity);

            // Deletions carry no record key, because the record no longer exists.
            if (!deleted)
            {
                history.put(recordAttribute, key);
            }

            if (changes != null && changes.count() > 0)
            {
                String exceptions = (String)getConfigValue("createHistory.exceptions", null, properties);

                Dictionary2 ce = new Hashtable();

                // Keys listed in createHistory.exceptions keep their entry in the description, but
                // without values.
                if (exceptions != null && exceptions.length() > 0)
                {
                    String[] exs = exceptions.split(",");

                    for (String x : exs)
                    {
                        x = x.trim();

                        ce.put(x, x);
                    }
                }

                Sequence l = listChanges(changes, ce, false);

                if (l.count() > 0)
                {
                    // If the serialized list exceeds 1000 characters it is serialized again with
                    // all values hidden, and if still too long the description is left out.
                    String desc = Serializer.serialize(l);

                    // Too long with values: retry without them
                    if (desc.length() > DESCRIPTION_LIMIT)
                    {
                        desc = Serializer.serialize(listChanges(changes, ce, true));

                        if (desc.length() > DESCRIPTION_LIMIT)
                        {
                            desc = null;
                        }
                    }

                    if (desc != null)
                    {
                        history.put("description", desc);
                    }
                }
            }

            // Without a record, the form entity is searched by "code" equal to key.
            if (record == null)
            {
                Sequence records = getProfilerFor(profilerId).findByField(entity, "code", key, 1);

                if (records.count() > 0)
                {
                    record = (Dictionary2)records.get(0);
                }
            }

            String parentRecordField = (String)getConfigValue("createHistory.parentRecord", null, properties);

            String effectiveEntity = (String)getConfigValue("createHistory.efectiveEntity", null, properties);

            String parentKey = null;

            // parentKey is read from the original record before the switch to an effective record
            // below.
            if (parentRecordField != null && record != null)
            {
                parentKey = (String)record.get(parentRecordField);
            }

            // With an effective entity, the history entity becomes that entity, key becomes the
            // record's efectiveRecord attribute, and the record is replaced when found.
            if (!StringUtils.isNullOrEmpty(effectiveEntity) && record != null)
            {
                history.put(entityAttribute, effectiveEntity);

                String effectiveKey = (String)record.get(getConfigValue("createHistory.efectiveRecord", null, properties));

                Sequence records = getProfilerFor(profilerId).findByField(effectiveEntity, "code", effectiveKey, 1);

                if (records.count() > 0)
                {
                    record = (Dictionary2)records.get(0);
                    key = effectiveKey;
                }
                else
                {
                    key = effectiveKey;
                }
            }

            if (record != null)
            {
                // Each non-empty attribute overwrites the name, so the last non-empty one in
                // storeAttributes wins, cut to 30 characters plus "..." when longer.
                Enumeration attributeNames = pl.elements();

                while (attributeNames.hasMoreElements())
                {
                    Object spi = record.get((String)attributeNames.nextElement());

                    if (spi == null || spi.toString().length() == 0)
                    {
                        continue;
                    }

                    String desc = spi.toString();

                    if (desc.length() > SHORT_TEXT_LIMIT)
                    {
                        desc = desc.substring(0, SHORT_TEXT_LIMIT) + "...";
                    }

                    history.put(nameAttribute, desc);
                }

                String parentEntity = (String)getConfigValue("createHistory.parentEntity", null, properties);

                // Parent details are added only when the parent record is found.
                if (!StringUtils.isNullOrEmpty(parentEntity) && !StringUtils.isNullOrEmpty(parentKey))
                {
                    Sequence records = getProfilerFor(profilerId).findByField(parentEntity, "code", parentKey, 1);

                    if (records.count() > 0)
                    {
                        Dictionary2 parentRecord = (Dictionary2)records.get(0);

                        history.put(parentEntityAttribute, parentEntity);
                        history.put(parentRecordAttribute, parentKey);

                        attributeNames = pl.elements();

                        while (attributeNames.hasMoreElements())
                        {
                            Object spi = parentRecord.get((String)attributeNames.nextElement());

                            if (spi == null || spi.toString().length() == 0)
                            {
                                continue;
                            }

                            String desc = spi.toString();

                            if (desc.length() > SHORT_TEXT_LIMIT)
                            {
                                desc = desc.substring(0, SHORT_TEXT_LIMIT) + "...";
                            }

                            history.put(parentNameAttribute, desc);
                        }
                    }
                }
            }

            // A deleted record is unlinked from its existing history
            if (deleted)
            {
                QueryRules qr = new QueryRules();

                qr.addEqual(entityAttribute, entity);
                qr.addEqual(recordAttribute, key);

                Dictionary2 bp = new Hashtable();
                bp.put(recordAttribute, null);

                getProfilerFor(profilerId).updateWhere(historyEntity, bp, qr);

                QueryRules parentQr = new QueryRules();

                parentQr.addEqual(parentEntityAttribute, entity);
                parentQr.addEqual(parentRecordAttribute, key);

                Dictionary2 parentBp = new Hashtable();
                parentBp.put(parentRecordAttribute, null);

                getProfilerFor(profilerId).updateWhere(historyEntity, parentBp, parentQr);
            }

            // The new entry is inserted after any unlinking, so it keeps its own links.
            getProfilerFor(profilerId).insert(historyEntity, history);
        }
    }

    public void setVariable(String outputName, Object value, int scope)
    {
        // Ignored once the context is gone.
        if (context != null)
        {
            context.setVariableScoped(outputName, value, scope);
        }
    }

    public void setVariableForCode(String outputName, Object value, String code)
    {
        if (context != null)
        {
            context.setVariableWithCode(outputName, value, code);
        }
    }

    protected void createNotification(String recipient, String message, DateTime scheduleDate, String entityType, String entityCode)
    {
        Dictionary2 map = new Hashtable();

        map.put("recipient", recipient);
        map.put("message", message);
        map.put("entityType", entityType);
        map.put("entityCode", entityCode);
        map.put("scheduleDate", scheduleDate);
        // The creation time comes from the kernel clock.
        map.put("date", getKernel().getCurrentTime());

        Logger.debug(log, "Creating notification: " + map);

        getProfiler().insert("Notification", map);
    }

    public void broadcastEvent(String sender, String event, String context, Dictionary2 data)
    {
        if (fields != null)
        {
            for (int i = 0; i < fields.count(); i++)
            {
                FormField fv = (FormField)fields.get(i);

                // Delivered to top-level fields whose getLabel equals event and whose id equals
                // context, where null matches anything, except the sender itself. With sender "a"
                // and null event and context, every field but "a" receives it.
                if ((event == null || event.equals(fv.getLabel())) && (context == null || context.equals(fv.getId())) && !(sender == null ? fv.getId() == null : sender.equals(fv.getId())))
                {
                    fv.onEvent(sender, data);
                }
            }
        }
    }

    public void broadcastEvent(String sender, String event, String context, Object[] data)
    {
        broadcastEvent(sender, event, context, DataUtil.arrayToMap(data));
    }

    public String getSettingOrDefault(String key, String defaultValue)
    {
        // attributes is set only by init, so this needs init to have run.
        return (attributes.contains(key) ? (String)attributes.get(key) : defaultValue);
    }

    @Override
    public void toggleOrder(String controlId, String column)
    {
        QueryRules qr = ((ViewModel)findControl(controlId)).getFilter();

        // A column with no order is inserted first with direction 0. An ordered column is removed,
        // inverted and inserted first again, so repeated toggles flip the direction and keep the
        // column primary.
        Order or = qr.getOrders().get(column);

        if (or == null)
        {
            qr.getOrders().insert(0, column, 0);
        }
        else
        {
            qr.getOrders().remove(column);

            or.invert();

            qr.getOrders().insert(0, or);
        }
    }

    public Sequence formatRow(Sequence fields, Dictionary2 row, Sequence names)
    {
        Sequence ret = new ArrayList();

        // names and fields run in parallel by index. Null texts become "".
        for (int i = 0; i < names.count(); i++)
        {
            Object value = row.get((String)names.get(i));

            String text = ((FormField)fields.get(i)).toText(value);

            if (text == null)
            {
                text = "";
            }

            ret.add(text);
        }

        return ret;
    }

    protected Object getConfigValue(String key, Object defaultValue, Dictionary2 config)
    {
        Object value = config.get(key);

        // A stored null counts as missing, so the default is returned.
        return (value != null ? value : defaultValue);
    }

    protected void sendNotifications(Sequence notifications, Dictionary2 values)
    {
        boolean pending = false;

        for (int i = 0; i < notifications.count(); i++)
        {
            Dictionary2 notification = (Dictionary2)notifications.get(i);

            // Each triggered notification is inserted. If at least one was created,
            // context.initialize runs once at the end.
            if (isTriggered(notification, values))
            {
                createNotification((String)notification.get("recipient"), (String)notification.get("message"), (DateTime)notification.get("scheduleDate"), (String)notification.get("entityType"), (String)notification.get("entityCode"));

                pending = true;
            }
        }

        if (pending)
        {
            Logger.debug(log, "Notifications created, requesting background sync when possible.");

            context.initialize();
        }
    }

    protected void resolveReferences(Sequence controls, Sequence rows)
    {
        for (int i = 0; i < controls.count(); i++)
        {
            FormField f = (FormField)controls.get(i);

            String entity = f.getProperty("refEntity");

            String attribute = f.getStringPropertyOr("refAttribute", "code");

            Sequence codes = new ArrayList();

            for (int j = 0; j < rows.count(); j++)
            {
                Dictionary2 row = (Dictionary2)rows.get(j);

                // Values are read by field id, falling back to codeField. List values are
                // expanded.
                Object value = row.get(f.getId());

                if (value == null)
                {
                    value = row.get(f.getProperty("codeField"));
                }

                if (value != null)
                {
                    Sequence values = new ArrayList();

                    if (value instanceof Sequence)
                    {
                        values = (Sequence)value;
                    }
                    else
                    {
                        values.add(value);
                    }

                    for (int k = 0; k < values.count(); k++)
                    {
                        value = values.get(k);

                        // Only values that are neither cached nor collected already are fetched.
                        // For rows {cust:"C1"} and {cust:["C1","C2"]} with C1 cached, only "C2" is
                        // fetched.
                        boolean add = !searchCache.contains(String.format("%s.%s.%s", entity, attribute, value)) && !codes.contains(value);

                        if (add)
                        {
                            codes.add(value);
                        }
                    }
                }
            }

            if (codes.count() > 0)
            {
                prefetchReferences(f, codes, entity, attribute);
            }
        }
    }

    public void onAction(String action, Object[] data)
    {
        onAction(action, DataUtil.arrayToMap(data));
    }

    protected boolean isTriggered(Dictionary2 notification, Dictionary2 values)
    {
        String field = (String)notification.get("trigger");

        boolean ret = false;

        // No trigger sends the notification, as does a non-null value under the trigger name. A
        // trigger starting with "(" is evaluated against request data plus the stored form values,
        // and anything else is not sent.
        if (StringUtils.isNullOrEmpty(field))
        {
            ret = true;
        }
        else if (values != null && values.get(field) != null)
        {
            ret = true;
        }
        else if (field.startsWith("("))
        {
            Dictionary2 blob = context.getRequestData();

            this.fillFieldValues(blob);

            FormulaEvaluator fe = new FormulaEvaluator(blob);

            ret = ValueUtils.toBoolean(fe.evaluate(field));
        }

        return ret;
    }

    public void back()
    {
        context.goBack();
    }

    public void setGoingBack(boolean goingBack)
    {
        this.goingBack = goingBack;
    }

    public void onAction(String operation, Dictionary2 data)
    {
    }

    public QueryRules applyVariables(String context, QueryRules qr)
    {
        // context here is the prefix passed to readProperties, not the member. Without a flow
        // context, the rules come back unchanged.
        if (this.context != null)
        {
            qr.readProperties(context, this.context.getVariables());
        }

        return qr;
    }

    @Override
    public void onEntryChanged(String controlId, String entryOperation, Dictionary2 entry)
    {
        ViewModel field = (ViewModel)findControl(controlId);

        // The grid's current page has to be in rowCache already, as queryData caches it for
        // editable grids.
        Dictionary2 tra = (Dictionary2)rowCache.get(controlId);

        Sequence tre = (Sequence)tra.get(field.getCurrentPage());

        if ("create".equals(entryOperation))
        {
            // A temporary key starts at "TMP" plus the number of pending creations and counts up
            // until unused. With TMP0 and TMP2 pending, n=2 collides, so the key is TMP3.
            int n = field.getRequiredFields().count();

            String key = "TMP" + n;

            while (field.getRequiredFields().contains(key))
            {
                key = "TMP" + (++n);
            }

            entry.put("MOREKey", key);

            entry.put("MOREStyle", "datagridTableRowAdded");

            field.getRequiredFields().put(key, entry);

            tre.add(entry);
        }
        else if ("update".equals(entryOperation))
        {
            Object key = entry.get("MOREKey");

            for (int i = 0; i < tre.count(); i++)
            {
                // Rows are matched by MOREKey. A temporary row stays in the creation map and is
                // still inserted, while an existing row is queued for update.
                if (((Dictionary2)tre.get(i)).get("MOREKey") == key)
                {
                    tre.set(i, entry);

                    if (key instanceof String && ((String)key).startsWith("TMP"))
                    {
                        field.getRequiredFields().put(key, entry);
                    }
                    else
                    {
                        field.getVisibleFields().put(key, entry);
                    }

                    entry.put("MOREStyle", "datagridTableRowAdded");

                    break;
                }
            }
        }
        else if ("delete".equals(entryOperation))
        {
            Object key = entry.get("MOREKey");

            for (int i = 0; i < tre.count(); i++)
            {
                // A deleted row stays on the cached page with the deleted style. Temporary rows
                // are just dropped from the creation map, and existing rows are queued for
                // deletion.
                if (((Dictionary2)tre.get(i)).get("MOREKey") == key)
                {
                    ((Dictionary2)tre.get(i)).put("MOREStyle", "datagridTableRowDeleted");

                    if (key instanceof String && ((String)key).startsWith("TMP"))
                    {
                        field.getRequiredFields().remove(key);
                    }
                    else
                    {
                        field.getReadonlyFields().put(key, entry);
                    }

                    break;
                }
            }
        }

        // When auto commit is on and commitChanges resolves to true, only this grid is committed.
        if (this.isAutoCommit() && ValueUtils.toBoolean(((FormField)field).resolveField("commitChanges", null)))
        {
            commitReturnChanges(controlId);
        }
    }

    public void saveState(boolean includeChanges)
    {
        Sequence states = context.getHistory();

        if (states.count() > 0)
        {
            // State is written into the variables of the first history entry, where queryData and
            // getFieldValue read it back on back navigation.
            Variables variables = ((EntityRequest)states.get(0)).variables;

            Dictionary2 psa = new Hashtable();

            for (int i = 0; i < fields.count(); i++)
            {
                FormField field = (FormField)fields.get(i);

                if (field instanceof ViewModel)
                {
                    ViewModel grid = (ViewModel)field;

                    Sequence saveSet = new ArrayList();

                    // Editable grids save "<id>cache", "<id>create", "<id>update" and "<id>delete"
                    // only when includeChanges is set. Read-only grids save their selection as
                    // "<id>selectedItems".
                    if (includeChanges && field.isEditable())
                    {
                        Object snapshot = rowCache.get(field.getId());

                        if (snapshot != null)
                        {
                            saveSet.add(new Object[]{"cache", snapshot});
                        }

                        saveSet.add(new Object[]{"create", grid.getRequiredFields()});
                        saveSet.add(new Object[]{"update", grid.getVisibleFields()});
                        saveSet.add(new Object[]{"delete", grid.getReadonlyFields()});
                    }
                    else if (!field.isEditable())
                    {
                        saveSet.add(new Object[]{"selectedItems", grid.getItems()});
                    }

                    for (int j = 0; j < saveSet.count(); j++)
                    {
                        Object[] tre = (Object[])saveSet.get(j);

                        variables.set(field.getId() + tre[0], tre[1]);
                    }
                }
                else if (!field.isAlwaysValid() && !(field.getParentField() instanceof ViewModel))
                {
                    // Plain fields outside any grid save their value under their id. Containers
                    // save no value.
                    variables.set(field.getId(), field.getValue());
                }

                Dictionary2 fvSettings = field.getDefaultValues();

                if (fvSettings != null)
                {
                    psa.put(field.getId(), fvSettings);
                }
            }

            if (psa.count() > 0)
            {
                // Per-field default values are saved together under "MORE_<code>_state".
                variables.set("MORE_" + this.getCode() + "_state", psa);
            }
        }
    }

    /**
     * Gets the localized text for the given key.
     *
     * @param key Key to be retrieved.
     * @param bp Values for the text.
     * @return The text for the key.
     */
    public String translate(String key, Dictionary2 bp)
    {
        return (context.getText(key, bp));
    }

    public void onFieldEvent(String sender, String event, Dictionary2 data)
    {
    }

    public byte[] getBytes(String key, Dictionary2 bp)
    {
        return (context.getBytes(key, bp));
    }

    protected ServiceResponse invoke(int entryId, boolean prefetch)
    {
        // formValues is the request sent, as filled by storeFieldsToArgs, setFormValues or
        // exportList.
        return (context.invoke(formValues, entryId, prefetch));
    }

    public void notifyFlows(String action, Dictionary2 data)
    {
        if (context != null)
        {
            // Every channel form that has a flow gets the event, including this one.
            Sequence e = context.getChannel().getFormList();

            for (int i = 0; i < e.count(); i++)
            {
                KernelChannel ci = (KernelChannel)e.get(i);

                if (ci.flow != null)
                {
                    ci.flow.dispatchEvent(action, data);
                }
            }
        }
    }

    /**
     * Gets the fields of this form.
     *
     * @return The list of fields for this form.
     */
    public Sequence getFields()
    {
        return (fields);
    }

    /**
     * Gets the name of this flow.
     *
     * @return The name setting.
     */
    public String getName()
    {
        return getSetting("name");
    }

    public String getValue(String key)
    {
        return getValue(key, null);
    }

    public String getValue(String key, String defaultValue)
    {
        return (String)getOrDefault(key, defaultValue);
    }

    public void runOnLayout(Runnable action)
    {
        if (getContext() != null)
        {
            getContext().getLayout().runOnUiThreadAndWait(new ProviderGuardTask(this, action));
        }
    }

    public void dispatchEvent(String action, Dictionary2 data)
    {
        for (int i = 0; i < this.getFields().count(); i++)
        {
            FormField fv = (FormField)this.getFields().get(i);

            // One deferred call is queued for each field that has an event dispatcher, to run
            // after the layout loads.
            if (fv.getEventDispatcher() != null)
            {
                queueOnLayout(new DeferredCall(this, fv, action, data));
            }
        }
    }

    protected boolean isStoredField(FormField field)
    {
        // Excludes containers, grids, inherited fields and fields whose parent is hidden.
        // getParentField must not be null.
        return !field.isAlwaysValid() && !(field instanceof ViewModel) && !field.isInherited() && field.getParentField().isVisible();
    }

    public void setError(int mode)
    {
        setError(mode, null);
    }

    public void queueOnLayout(Runnable action)
    {
        // Unlike runOnLayout, which waits on the UI thread, this runs after the layout has loaded.
        // Both do nothing without a context.
        if (getContext() != null)
        {
            getContext().getLayout().runAfterLoad(new ProviderGuardTaskAlt(this, action));
        }
    }

    /**
     * Gets the initial value of a field from the flow variables.
     */
    protected Object getFieldValue(FormField fv)
    {
        Object ret = null;

        if (context == null)
        {
            ret = null;
        }
        else if (context.isBackNavigation && fv.getId() != null)
        {
            ret = getRawValue(fv.getId());
        }
        else if (fv.hasFormula() && fv.getProperty("formula").contains("(field "))
        {
            ret = null;
        }
        else
        {
            // The first existing variable wins, even if it holds null. The order is codeField
            // (legacy setting only), the form's refValue setting, the field id, then for
            // non-inherited fields "fieldsValue.<codeField>" and "fieldsValue.<refValue>". For id
            // "qty" with only "fieldsValue.quantity"=3 set, the result is 3.
            Sequence ids = new ArrayList();

            if (Settings.getBoolean("flow.useLegacySetValue"))
            {
                ids.add(fv.getProperty("codeField"));
            }

            ids.add(this.getSetting("refValue"));
            ids.add(fv.getId());

            if (!fv.isInherited())
            {
                ids.add("fieldsValue." + fv.getProperty("codeField"));
                ids.add("fieldsValue." + fv.getProperty("refValue"));
            }

            for (int i = 0; i < ids.count(); i++)
            {
                String id = (String)ids.get(i);

                if (id != null && this.hasValue(id))
                {
                    ret = this.getRawValue(id);

                    break;
                }
            }
        }

        return ret;
    }

    public Sequence buildFieldRow(FormField field)
    {
        Sequence elems = new ArrayList();

        elems.add(field.getName());

        // The row is the field name and its string value, or "" for null.
        if (field.getStringValue() == null)
        {
            elems.add("");
        }
        else
        {
            elems.add(field.getStringValue());
        }

        return (elems);
    }

    public FormField createField(Dictionary2 config)
    {
        return createField(config, (Dictionary2)null);
    }

    public void setError(int type, String message)
    {
        context.setError(type, message);
    }

    /**
     * Gets the raw value of the flow variable with the given key.
     *
     * @param key Key to be searched.
     * @return The Object value associated to key, or null.
     */
    public Object getRawValue(String key)
    {
        return getOrDefault(key, null);
    }

    public int getInt(String key)
    {
        return getInt(key, 0);
    }

    public boolean getFlag(String key)
    {
        return getFlag(key, false);
    }

    public boolean hasValue(String key)
    {
        // Presence of the variable, not its value, decides the result. Without a context it is
        // false.
        return context != null ? context.hasVariable(key) : false;
    }

    public QueryRules newRules(String context)
    {
        return applyVariables(context, new QueryRules());
    }

    @Override
    public void exportList(String field)
    {
        FormField fh = this.findControl(field);

        QueryRules qr = ((ViewModel)fh).getFilter();

        // formValues is replaced by the export request: col<i>, name<i> and an optional coltype<i>
        // for each column. It stays replaced after the call, so storeFieldsToArgs needs to run
        // again before another invoke that needs the field values.
        formValues = new Hashtable();

        for (int i = 0; i < fh.getFields().count(); i++)
        {
            FormField sf = (FormField)fh.getFields().get(i);

            formValues.put("col" + i, sf.getProperty("codeField"));
            formValues.put("name" + i, sf.getProperty("name"));

            if (sf.getProperty("type") != null)
            {
                String value = sf.getProperty("type");

                // Some listed types become pipe-joined descriptors built from the column's
                // properties, such as "refstring|attribute|entity|textFields". Another type uses
                // its formatstring, and any other type is passed on as is.
                if ("0000000072".equals(value))
                {
                    value = "refstring|" + sf.getProperty("refAttribute");

                    value += "|" + sf.getProperty("refEntity");

                    value += "|" + sf.getProperty("resultTextFields");
                }
                else if ("0000000097".equals(value) || "0000000102".equals(value))
                {
                    value = "image|" + sf.getProperty("refValue");

                    value += "|" + sf.getProperty("mappingentitycode");
                }
                else if ("0000000118".equals(value))
                {
                    value = "attach|" + sf.getProperty("entity");
                }
                else if ("0000000113".equals(value))
                {
                    value = sf.getProperty("formatstring");
                }

                formValues.put("coltype" + i, value);
            }
        }

        // The grid filter is written into the parameters, followed by the fixed entity, template
        // and process values.
        formValues = qr.writeTo(formValues);

        formValues.put("entity", ((ViewModel)fh).getCode());
        formValues.put("templateCode", "0000000000");
        formValues.put("worksheetId", "1");
        formValues.put("templateEntity", "document");
        formValues.put("$process", "tekxexplst");

        ServiceResponse response = this.invokeService();

        // On success, the first result's code is handed to the grid.
        if (response.isSuccess())
        {
            ((ViewModel)fh).onExported((String)((Dictionary2)response.getResults().get(0)).get("code"));
        }
    }

    public FormField findControl(String id)
    {
        FormField fv = null;

        for (int i = 0; i < fields.count(); i++)
        {
            fv = (FormField)fields.get(i);

            // Only top-level fields are searched, and id must not be null.
            if (id.equals(fv.getId()))
            {
                return fv;
            }
        }

        return null;
    }

    public boolean handlesAction(String key)
    {
        return false;
    }

    /**
     * Gets the query engine of a control, creating and caching it on first
     * use. Controls that read by page get a paged engine.
     */
    public QueryEngine getProfilerFor(String controlId)
    {
        // Null ids share the key "", the form-level engine.
        String qek = controlId == null ? "" : controlId;

        if (profilerCache == null)
        {
            profilerCache = new Hashtable();
        }

        if (!profilerCache.contains(qek))
        {
            boolean pagination = false;

            FormField field = null;

            if (controlId != null && (field = findControl(controlId)) != null)
            {
                String[] si = new String[]{"readPage"};

                for (int i = 0; i < si.length; i++)
                {
                    String param = si[i];

                    // A control gets a paged engine when its readPage property, or else the
                    // "<id>.readPage" variable, is non-empty. Only top-level controls are checked.
                    pagination = !StringUtils.isNullOrEmpty(field.getStringPropertyOr(param, this.getValue(controlId + "." + param)));

                    if (pagination)
                    {
                        break;
                    }
                }
            }

            if (pagination)
            {
                // The engine is cached for the form's lifetime, so changing readPage later has no
                // effect.
                profilerCache.put(qek, context.createDataRequest(controlId, pagination));
            }
            else
            {
                profilerCache.put(qek, context.createDataRequest(controlId));
            }
        }

        return ((QueryEngine)profilerCache.get(qek));
    }

    protected void notifyEvent(String event)
    {
        // Sent only when notifyEvents is on, with this code as the action and {operation: event}
        // as the data.
        if (context != null && this.getFlag("notifyEvents"))
        {
            Dictionary2 data = new Hashtable();

            data.put("operation", event);

            notifyFlows(this.getCode(), data);
        }
    }

    public String setFlowName(String name)
    {
        // flowName selects the "flow.<flowName>.<key>" settings in getFlowValue and marks the
        // "search" flow in export.
        flowName = name;

        // These are recorded only while getArgumentSpec is running getLabel.
        putOptional("smart", "false");
        putOptional("sendVariables", "false");
        putOptional("storeFieldsName", null);

        return (flowName);
    }

    protected void addRequired(String attName)
    {
        declareArgument(attName, true, null);
    }

    public String getSetting(String key)
    {
        return (getSettingOrDefault(key, null));
    }

    protected String translateMessage(String key)
    {
        return (translate(key, null));
    }

    protected byte[] getBytes(String file)
    {
        return (getBytes(file, null));
    }

    public void setStatus(String status)
    {
        // Passes the status on as the context's flow code.
        context.setFlowCode(status);
    }

    /**
     * Copies the stored form value of each field into the given dictionary,
     * keyed by field id.
     *
     * @param values Dictionary to fill.
     */
    protected void fillFieldValues(Dictionary2 values)
    {
        for (int i = 0; i < fields.count(); i++)
        {
            FormField field = (FormField)fields.get(i);

            // Values come from formValues under the field's codeField. Fields without a codeField
            // get null.
            String key = field.getProperty("codeField");

            Object value = key != null ? formValues.get(key) : null;

            values.put(field.getId(), value);
        }
    }

    public void setFormValues(Dictionary2 values)
    {
        // Replaces the parameters that invoke sends.
        formValues = values;
    }

    protected void putOptional(String name, Object value)
    {
        declareArgument(name, false, value);
    }

    public void removeValue(String key)
    {
        if (context != null)
        {
            context.removeVariable(key);
        }
    }

    public void setError(String message)
    {
        setError(-1, message);
    }

    @Override
    public String toString()
    {
        return getCode() + "[" + getName() + ":" + this.getClass().getName() + "]";
    }

    /**
     * Gets an object value according to the combination key:flow:default
     */
    public Object getFlowValue(String key, Object defaultValue)
    {
        // Lookup order is the variable, then "flow.<flowName>.<key>", then "flow.<key>", then the
        // default. For example, without the variable or the flow-specific setting,
        // "flow.preloadAttachments"=false gives false.
        return getOrDefault(key, Settings.getValue(String.format("flow.%s.%s", flowName, key), Settings.getValue("flow." + key, defaultValue)));
    }

    /**
     * Gets an object value from the flow stored variables. If the key is not
     * set in the flow variables the default value is returned.
     *
     * @param key Key for the variable.
     * @param defaultValue Default value in case the key is not in the flow
     * variables.
     */
    public Object getOrDefault(String key, Object defaultValue)
    {
        // A variable that exists but holds null returns null, not the default.
        return (this.hasValue(key) ? context.getObject(key) : defaultValue);
    }

    protected void addOptional(String key, boolean value)
    {
        declareArgument(key, false, value);
    }

    /**
     * Sets a flow variable with the default scope.
     */
    public void setValue(String context, Object values)
    {
        // Uses scope 0. The parameter named context is a variable name.
        setVariable(context, values, 0);
    }
}
