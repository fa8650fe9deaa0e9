/*
 * A paged, sortable grid of form rows built on SearchableListField. onBeforeCreate reads the
 * grid's properties and any preselected codes, and onInit lays out the body, the optional header
 * shadow and the adapter. setValue then feeds each loaded page of rows into a flat
 * ContainerGridAdapter, or into a SectionedAdapter grouped by ruleLabel. Two tables are shared by
 * the page methods: cacheMap holds loaded row sequences by page number, and cachedState marks
 * pages being fetched, so that loadPage, prefetchPage, showPage and storePage agree on what to
 * request. create allocates both tables, so it must run before any page method. Header cells carry
 * the next sort order for their column, and the footer evaluates per-column footerFormula values
 * against the page's field values.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.ObjectQueue;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.ViewModel;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fieldviews.MainAndroid;
import com.pelrizo.more.channel.javaandroid.fields.CheckBoxField;
import com.pelrizo.more.channel.javaandroid.fields.DateField;
import com.pelrizo.more.channel.javaandroid.fields.DateTimeField;
import com.pelrizo.more.channel.javaandroid.fields.AttachmentField;
import com.pelrizo.more.channel.javaandroid.fields.ArithmeticField;
import com.pelrizo.more.channel.javaandroid.fields.SectionField;
import com.pelrizo.more.channel.javaandroid.fields.TimeField;
import com.pelrizo.more.channel.javaandroid.fields.controls.AutoFitTextView;
import com.pelrizo.more.channel.javaandroid.fields.controls.ConfigurationChangeListener;
import com.pelrizo.more.channel.javaandroid.fields.controls.SectionListView;
import com.pelrizo.more.channel.javaandroid.fields.controls.adapters.ContainerGridAdapter;
import com.pelrizo.more.channel.javaandroid.fields.controls.adapters.SectionedAdapter;
import com.pelrizo.more.channel.javaandroid.fields.controls.expandable.RowGridView;
import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.LayoutResourceIds;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;
import com.pelrizo.more.util.java.rules.Order;

import java.util.Enumeration;
import java.util.HashMap;

public class ContainerGrid_legacy extends SearchableListField {

    /**
     * Number of data columns buildHeader draws, capped there by the number of visible fields;
     * onBeforeCreate sets it to the field count and updateColumnCount changes it for compact
     * grids.
     */
    public int columnCount;
    /**
     * Built by buildEmptyView; setEmptyVisible shows either this view or the adapter view, and
     * resizeToFit checks whether it is showing.
     */
    public LinearLayout noEntriesLayout;
    public boolean fitScreen;
    /**
     * True only when both the showActionIndicator property and hasSearchText are true; it adds a
     * 20dp spacer to the header and footer and is passed to flat adapters.
     */
    public boolean showActionIndicator;
    /**
     * Created lazily by updateFooter once the adapter has rows; getMaxHeight subtracts its height.
     */
    protected LinearLayout footerLayout;
    protected ContainerGridAdapter adapter;
    protected AdapterView listView;
    /**
     * The widths below are read as dp from Settings in onInit and stored in pixels;
     * createLayoutParams uses the date, datetime, image and boolean widths as fixed column widths.
     */
    protected int datetimeWidth;
    protected int imageWidth;
    protected int booleanWidth;
    protected int condensedColumnLimitMobile;
    protected int condensedColumnLimitTablet;
    protected int dateWidth;
    /**
     * When set, page requests go through setPage and this listener's onIndexChanged instead of
     * writing the page number into the page.
     */
    protected ItemIndexListener pendingLoader;
    /**
     * When set, onItemClick hands each valid position to this listener and skips the grid's own
     * selection.
     */
    protected AdapterView.OnItemClickListener itemClickListener;
    public Object extraData;
    public String tableLayout;
    private boolean expanded;
    private LinearLayout headerLayout;
    protected View headerShadow;
    /**
     * Columns weights columns by their share of getTotalSize; Fields caps weights at 25 or 50.
     * onBeforeCreate picks the mode.
     */
    private ContainerGridRenderMode renderMode = ContainerGridRenderMode.Columns;
    /**
     * Returned by getItemViewType for every position; getViewTypeCount reports 3 types.
     */
    private int viewType = 0;
    /**
     * When true, hasActionColumn is false even for a multi-select grid.
     */
    private boolean actionColumnSuppressed = false;
    /**
     * Header cells keyed by their Integer column index, filled by buildHeader and read back by
     * clearColumnIndicators.
     */
    private HashMap columnViews = new HashMap();
    protected boolean footerEnabled = true;
    protected Sequence failedItems = new ArrayList();
    /**
     * Holds footerLayout while it is visible, so getCount reports one extra item for it.
     */
    protected Sequence footerItems = new ArrayList();
    /**
     * Codes to preselect. setValue selects the rows whose "code" matches, then replaces this list
     * with an empty one, so each code is applied once.
     */
    protected Sequence selectedCodes = new ArrayList();
    /**
     * When true, storePage caches pages without posting a position update.
     */
    protected boolean loadingSuppressed = false;
    public boolean headerHidden = false;

    /**
     * Lets onSetupExtra attach its pre-draw listener on the first call; for a SectionListView it
     * attaches on every call.
     */
    private boolean firstDraw = true;

    /**
     * Reads the column's sort rule by its "field" entry. No rule, or a rule value of 1, shows the
     * ascending arrow; any other value shows the descending one. postInvalidate only schedules the
     * redraw, so this can be called off the UI thread.
     */
    void updateSortIndicator(Dictionary2 data, TextView textView) {
        String codeField = (String) data.get("field");
        Order rule = this.getFilter().getOrders().get(codeField);
        if (rule == null || ((Integer) rule.getValue()).intValue() == 1) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, this.context2.getResources().getDrawable(DrawableIds.sortable_column_indicator_ascending), null);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, this.context2.getResources().getDrawable(DrawableIds.sortable_column_indicator_descending), null);
        }
        textView.postInvalidate();
    }

    /**
     * Removes the drawables from every header cell. It looks cells up by 0 to size-1, which
     * matches the Integer keys buildHeader stores.
     */
    final void clearColumnIndicators() {
        for (int i = 0; i < this.columnViews.size(); i++) {
            ((TextView) this.columnViews.get(i)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Called from createBody with the configuration current at that moment.
     */
    void updateColumnCount(Configuration config) {
        if (isCompact()) {
            // A compact grid shows every
            // field in landscape and at most maxColumns (default 3) in portrait. Non-compact grids
            // keep the count set in onBeforeCreate.
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.columnCount = this.fields.count();
            } else {
                this.columnCount = ValueUtils.toInt(resolveField("maxColumns", 3));
            }
        }
    }

    /**
     * Returns the data of the row after the one whose listPosition is given, or null at the end.
     * For example, with 6 rows, listPosition 4 yields row 5's data and listPosition 5 yields null.
     */
    @Override
    public Dictionary2 resolveCurrent(Dictionary2 data) {
        Dictionary2 next = null;
        int index = ValueUtils.toInt(data.get("listPosition"));
        if (this.adapter.getCount() > index + 1) {
            next = ((RequestState) this.adapter.getItem(index + 1)).data;
        }
        return next;
    }

    @Override
    public void detach() {
        super.detach();
        // The sequence from getColumnFields is cleared in place rather than replaced.
        Sequence v = getColumnFields();
        if (v != null) {
            v.clear();
        }
    }

    @Override
    public String getLabel() {
        return resolveKey("0000000135");
    }

    /**
     * Builds the empty view and the list view, then sets the column count for the current
     * orientation, before returning the header layout that serves as the body.
     */
    @Override
    protected Object createBody() {
        this.noEntriesLayout = buildEmptyView();
        this.listView = createListView();
        updateColumnCount(getContext().getResources().getConfiguration());
        return new GridHeaderLayout(this, getContext());
    }

    /**
     * Converts the configured component widths from dp to pixels, using defaults of 100, 70, 64
     * and 80 dp, plus condensed limits of 3 and 4. It then builds the header and adapter and adds
     * the body to the container.
     */
    @Override
    public void onInit() {
        this.datetimeWidth = UiHelper.dpToPxInt(Settings.getInt("field.list.datetimeComponentWidth",
                100), getContext());
        this.dateWidth = UiHelper.dpToPxInt(Settings.getInt("field.list.dateComponentWidth",
                70), getContext());
        this.imageWidth = UiHelper.dpToPxInt(Settings.getInt("field.list.imageComponentWidth",
                64), getContext());
        this.booleanWidth = UiHelper.dpToPxInt(Settings.getInt("field.list.booleanComponentWidth", 80),
                getContext());
        this.condensedColumnLimitMobile = UiHelper.dpToPxInt(Settings.getInt("field" +
                ".list.condensedColumnLimitMobile", 3), getContext());
        this.condensedColumnLimitTablet = UiHelper.dpToPxInt(Settings.getInt("field" +
                ".list.condensedColumnLimitTablet", 4), getContext());
        // The header comes before setupAdapter, which creates the adapter when absent, rebuilds
        // the footer and posts a refresh.
        addHeader();
        setupAdapter();
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A root grid, or one inside a non-scrollable section, gets height 0 with weight 1 so it
        // fills the remaining space; otherwise it wraps its content. getParentField() is cast only
        // when the grid is not root.
        if (isRoot() || !((SectionField) getParentField()).isScrollable()) {
            p1.height = 0;
            p1.weight = 1.0f;
        }
        // With the header hidden, the body goes straight into the container. Otherwise it is
        // wrapped in a FrameLayout with a 2dp shadow drawn over its top edge; setHeaderTopMargin
        // later moves that shadow.
        if (!ValueUtils.toBoolean(getRawProperty("showHeader"), true) || this
                .headerHidden) {
            getContainer().addView((View) getBodyView(), p1);
        } else {
            FrameLayout fl = new FrameLayout(getContext());
            fl.addView((View) getBodyView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.headerShadow = new View(getContext());
            this.headerShadow.setBackgroundResource(DrawableIds.containergrid_shadow);
            fl.addView(headerShadow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt
                    (2.0f, getContext())));
            getContainer().addView(fl, p1);
        }
        // For the contacts table layout, layoutName receives the rowBackgroundColor property,
        // defaulting to a semi-transparent black string.
        if ("contacts".equals(this.tableLayout)) {
            this.layoutName = getStringPropertyOr("rowBackgroundColor", "#55000000");
        }
    }

    @Override
    public void onBeforeCreate() {
        // z holds showActionIndicator until it is computed below.
        boolean z = true;
        super.onBeforeCreate();
        this.fitScreen = ValueUtils.toBoolean(getRawProperty("fitScreen"), false);
        // Columns mode is used only when renderFields is explicitly false, since that property
        // defaults to true.
        setRenderMode(ContainerGridRenderMode.Columns);
        if (ValueUtils.toBoolean(getRawProperty("renderFields"), true)) {
            setRenderMode(ContainerGridRenderMode.Fields);
        }
        this.tableLayout = getProperty("tableLayout");
        // The indicator needs both the showActionIndicator property and search text; either one
        // missing clears z.
        if (!ValueUtils.toBoolean(resolveField("showActionIndicator", Boolean.valueOf(false))) || !hasSearchText
                ()) {
            z = false;
        }
        this.showActionIndicator = z;
        this.columnCount = this.fields.count();

        // selectedItems may be a Sequence of codes or of dictionaries with a "code" entry, or a
        // single String. It is ignored on back navigation. For example, [{code: A}, B] adds A and
        // B.
        Object selItemsO = getRawProperty("selectedItems");
        if (selItemsO != null && !getPage().getContext().isBackNavigation) {
            if (selItemsO instanceof Sequence) {
                int i = 0;
                while (i < ((Sequence) selItemsO).count()) {
                    Object selCode = ((Sequence) selItemsO).get(i);
                    if (selCode instanceof Dictionary2) {
                        selCode = ((Dictionary2) selCode).get("code");
                    }
                    this.selectedCodes.add(selCode);
                    i++;
                }
            } else if (selItemsO instanceof String) {
                this.selectedCodes.add(selItemsO);
            }
        }
    }

    @Override
    protected void onSetupExtra() {
        // Registers a GridPreDrawListener on the adapter view, which must happen before that view
        // is next drawn.
        if ((this.getAdapterView() instanceof SectionListView) || (this.firstDraw)) {
            this.firstDraw = false;
            View view = this.getAdapterView();
            view.getViewTreeObserver().addOnPreDrawListener(new GridPreDrawListener(this, view));
        }
    }

    /**
     * Only non-root grids on a page resize. If the new height is positive and the adapter view is
     * a MaxHeightTarget with a different cap, GridMaxHeightUpdater is posted. Otherwise only a
     * visible empty view triggers GridHeaderHeightUpdater. For example, newHeight 400 with a
     * current cap of 300 posts the max-height update; a cap of 400 does not.
     */
    @Override
    public void resizeToFit() {
        if (getPage() != null) {
            if (!isRoot()) {
                int newHeight = getMaxHeight();
                if (newHeight <= 0 || (!(getAdapterView() instanceof MaxHeightTarget) || ((MaxHeightTarget)
                        getAdapterView()).getMaxHeight() == newHeight)) {
                    if (this.noEntriesLayout.getVisibility() == View.VISIBLE) {
                        postLater(new GridHeaderHeightUpdater(this, newHeight));
                    }
                    return;
                }
                postLater(new GridMaxHeightUpdater(this, newHeight));
            }
        }
    }

    /**
     * Subclasses may return another AdapterView; getAdapterView returns whatever this creates.
     */
    protected AdapterView createListView() {
        return new SectionListView(getContext(), this);
    }

    /**
     * Null here; subclasses may supply a row style.
     */
    public RowGridView getRowStyle() {
        return null;
    }

    /**
     * Shows an optional icon decoded from the noEntriesResource bytes, with a 15dp gap, above the
     * translated or configured message. Without an icon, the layout keeps its default horizontal
     * orientation.
     */
    @Override
    protected LinearLayout buildEmptyView() {
        String resource = StringUtils.asString(getRawProperty("noEntriesResource"));
        ImageView icon = null;
        if (!StringUtils.isEmpty(resource)) {
            byte[] data = getBytes(resource);
            if (data != null && data.length > 0) {
                icon = new ImageView(getContext());
                icon.setPadding(0, 0, 0, UiHelper.dpToPxInt(15.0f, getContext()));
                icon.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
            }
        }
        TextView noEntriesView = new TextView(getContext());
        noEntriesView.setText(getStringPropertyOr("noEntriesMessage", translateMessage("no-entries")));
        noEntriesView.setTextSize(TextSizes.getSmallMediumFontSize());
        noEntriesView.setTextColor(this.textColor);
        int padding = UiHelper.dpToPxInt(10.0f, getContext());
        LinearLayout layout = new GridLayoutContainer(this, getContext());
        // The view starts GONE until setEmptyVisible shows it.
        layout.setBackgroundColor(Color.WHITE);
        layout.setGravity(Gravity.CENTER);
        layout.setVisibility(View.GONE);
        layout.setPadding(0, padding, 0, padding);
        if (icon != null) {
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(icon);
        }
        layout.addView(noEntriesView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return layout;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Resets paging, moves the clicked field's sort rule to the front, and reloads in the
     * background, so the newest sort is applied first.
     */
    protected void applySort(Dictionary2 data) {
        reset();
        moveRuleToFront((String) data.get("field"));
        refreshInBackground();
    }

    /**
     * Pushes the current value back through onValueChanged once fields exist, then redraws the
     * rows.
     */
    @Override
    protected void onFieldsReady() {
        super.onFieldsReady();
        onValueChanged(getValue());
        notifyDataSetChanged();
    }

    public boolean isSelectable() {
        return true;
    }

    /**
     * Date and time columns, datetime columns, check boxes and attachments get fixed pixel widths
     * from onInit. Every other field gets zero width and a weight from getColumnWeight, so those
     * columns share the remaining space.
     */
    @Override
    public LinearLayout.LayoutParams createLayoutParams(FormField field) {
        LinearLayout.LayoutParams p1;
        if ((field instanceof DateField) || (field instanceof TimeField)) {
            p1 = new LinearLayout.LayoutParams(this.dateWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else if (field instanceof DateTimeField) {
            p1 = new LinearLayout.LayoutParams(this.datetimeWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else if (field instanceof CheckBoxField) {
            p1 = new LinearLayout.LayoutParams(this.booleanWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        } else if (field instanceof AttachmentField) {
            p1 = new LinearLayout.LayoutParams(this.imageWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            p1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, getColumnWeight(field));
        }
        return p1;
    }

    /**
     * Starts from a small, dark gray, vertically centered cell. A field control can make it bold
     * through either weight property, right-align an ArithmeticField, override the gravity with a
     * positive textAlign or textAlignment value, and set its own size and color. A fallback
     * alignment of -1 leaves the gravity unchanged.
     */
    public TextLabel createFooterCell(String formatValue, FieldControl fieldControl) {

        TextLabel headerText = new TextLabel(getContext(), formatValue);
        headerText.setGravity(Gravity.CENTER_VERTICAL);
        headerText.setTextSize(TextSizes.getSmallFontSize());
        headerText.setTextColor(Color.DKGRAY);
        if (fieldControl != null) {
            if ("bold".equals(fieldControl.getProperty("footerTextWeight"))
                    || "bold".equals(fieldControl.getProperty("footerFontWeight"))) {
                headerText.setTypeface(Typeface.DEFAULT_BOLD);
            }
            if (fieldControl instanceof ArithmeticField) {
                headerText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
            int fiedAlign = fieldControl.getAlignmentAttribute("textAlign", fieldControl.getAlignmentAttribute
                    ("textAlignment", -1));
            if (fiedAlign > 0) {
                headerText.setGravity(fiedAlign | Gravity.CENTER_VERTICAL);
            }
            headerText.setTextSize(fieldControl.getDimension("footerTextSize",
                    TextSizes.getSmallFontSize()));
            headerText.setTextColor(fieldControl.getColorAttribute("footerTextColor",
                    Color.DKGRAY));
        }
        headerText.setFocusable(false);
        return headerText;
    }

    /**
     * After onSelect, the row's cancelled flag records whether its data is now in getItems. The
     * adapter is then notified so every row redraws its selection state.
     */
    protected void selectRow(View view, RequestState row) {
        onSelect(row.data);
        row.cancelled = getItems().contains(row.data);
        view.invalidate();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean validate(FormulaEvaluator evaluator) {
        return true;
    }

    /**
     * A fixed 48dp row height, converted to pixels.
     */
    public int getRowHeight() {
        return UiHelper.dpToPxInt(48.0f, getContext());
    }

    @Override
    public AdapterView getAdapterView() {
        return this.listView;
    }

    @Override
    protected ConfigurationChangeListener createFieldBinding() {
        return new GridMaxHeightSource(this);
    }

    public Sequence getFailedItems() {
        return this.failedItems;
    }

    /**
     * Visible fields plus required fields minus read-only fields; for example, 5 + 2 - 1 = 6.
     */
    public int getTotalColumnCount() {
        return (getVisibleCount() + getRequiredFields().count()) - getReadonlyFields().count();
    }

    /**
     * An action column exists only for multi-select grids when it has not been suppressed.
     */
    public boolean hasActionColumn() {
        return !this.actionColumnSuppressed && isMultiSelect();
    }

    /**
     * Sums sizeX over the columns shown on this device. Optional columns count only on tablets,
     * and skipped types add nothing.
     */
    @Override
    public float getTotalWidth() {
        float size = 0.0f;
        for (int i = 0; i < getColumnFields().count(); i++) {
            FormField field = (FormField) getColumnFields().get(i);
            if (isTablet() || !containsToken(field.getProperty("listMode"), "optional")) {
                if (!isSkippedType(field)) {
                    size += ValueUtils.toFloat(field.getProperty("sizeX"));
                }
            }
        }
        return size;
    }

    /**
     * Sums the sizes of the shown columns, counting a non-positive size as 10. Sizes 20, 0 and 30
     * give 60. getColumnWeight divides by this total.
     */
    protected int getTotalSize() {
        int size = 0;
        int count = 0;
        for (int i = 0; i < getColumnFields().count(); i++) {
            FormField field = (FormField) getColumnFields().get(i);
            if (isTablet() || !containsToken(field.getProperty("listMode"),
                    "optional")) {
                count++;
                if (!isSkippedType(field)) {
                    size += field.getSize() <= 0 ? 10 : field.getSize();
                }
            }
        }
        return size;
    }

    public void setupAdapter() {
        if (this.adapter == null) {
            // A sectioned adapter is used only when the grid has rules and its filter includes
            // entries.
            this.adapter = createAdapter(null, this.hasRules && this.getFilter().isIncludeEntries());
        }
        updateFooter();
        this.adapter.setAllItemsEnabled(true);
        postLater(new GridRefresher(this));
    }

    protected void updateFooter() {
        // With the footer disabled, no adapter or no rows, any existing footer is emptied and
        // nothing else changes.
        if (!this.footerEnabled || this.adapter == null || this.adapter.getCount() == 0) {
            if (this.footerLayout != null) {
                this.footerLayout.removeAllViews();
            }
            return;
        }
        if (this.footerLayout == null) {
            int padding = UiHelper.dpToPxInt(5.0f, getContext());
            this.footerLayout = new LinearLayout(getContext());
            // Horizontal padding comes from the row view's maxRowCount; vertical padding is 5dp.
            this.footerLayout.setPadding(this.adapter.createRowView().maxRowCount, padding, this.adapter.createRowView
                    ().maxRowCount, padding);
        }
        this.footerLayout.removeAllViews();
        int count = this.adapter.getCount();
        // With the counter setting on, the footer shows only a count, such as "1 item" or "7
        // items".
        if (Settings.getBoolean("ctrllist.counter.enabled", false)) {
            TextLabel footerText = count == 1
                    ? createFooterCell("1 " + translateMessage("item"), this)
                    : createFooterCell(String.valueOf(count) + " " + translateMessage("items"), this);
            this.footerLayout.addView(footerText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // Gather the current form values so the footer formulas can be evaluated
            Dictionary2 row = getPage().getContext().getRequestData();
            // Breadth-first walk over the page's fields that adds each missing id to the request
            // data. Fields that are not always valid, and ViewModels, contribute their value;
            // other fields are expanded into their children. Ids already in the request data keep
            // their existing values.
            ObjectQueue queue = new ObjectQueue(this.page.getFields().elements());
            while (queue.count() > 0) {
                FormField field = (FormField) queue.dequeue();
                if (!row.contains(field.getId())) {
                    if (!field.isAlwaysValid() || (field instanceof ViewModel)) {
                        row.put(field.getId(), field.getValue());
                    } else {
                        Enumeration iter = field.getFields().elements();
                        while (iter.hasMoreElements()) {
                            queue.enqueue(iter.nextElement());
                        }
                    }
                }
            }
            FormulaEvaluator evaluator = new FormulaEvaluator(row);
            boolean totalLabelShown = false;
            int formulaCount = 0;
            // One cell per non-emphasized column. A column with a formula shows its evaluated
            // result, the first column without one shows "Total", and later ones stay blank. For
            // columns A (no formula), B (formula) and C (no formula), the cells read Total, the
            // result, and an empty string.
            for (int i = 0; i < getFields().count(); i++) {
                FieldControl fc = (FieldControl) getFields().get(i);
                if (!ValueUtils.toBoolean(fc.getRawProperty("emphasis"))) {
                    String value;
                    if (fc.getProperty("footerFormula") != null) {
                        formulaCount++;
                        value = fc.toText(evaluator.evaluate(fc.getProperty("footerFormula")));
                    } else if (!totalLabelShown) {
                        value = translateMessage("Total");
                        totalLabelShown = true;
                    } else {
                        value = "";
                    }
                    TextLabel footerText = createFooterCell(value, fc);
                    footerText.setPadding(this.adapter.createRowView().cellPaddingH, 0, this.adapter.createRowView()
                            .cellPaddingH, 0);
                    this.footerLayout.addView(footerText, createLayoutParams((FormField) fc));
                }
            }
            // Matches the 20dp spacer that buildHeader adds, so footer cells line up with header
            // cells.
            if (this.showActionIndicator) {
                this.footerLayout.addView(new TextLabel(getContext(), ""), new LinearLayout.LayoutParams(
                        UiHelper.dpToPxInt(20.0f, getContext()), -2));
            }
            // Without any footer formula, the footer stays hidden even though its cells were
            // built.
            if (formulaCount > 0) {
                this.footerLayout.setVisibility(View.VISIBLE);
            } else {
                this.footerLayout.setVisibility(View.GONE);
            }
        }
        this.footerItems.clear();
        if (this.footerLayout.getVisibility() == View.VISIBLE) {
            this.footerItems.add(this.footerLayout);
        }
        // The footer is attached to the container only once, and only after it has cells.
        if (this.footerLayout.getChildCount() > 0 && this.footerLayout.getParent() == null) {
            getContainer().addView(this.footerLayout);
        }
    }

    /**
     * Builds one "Name : value " segment per field with a footerFormula, for example "Total : 42
     * ". The form values are gathered again for each formula field by the same breadth-first walk
     * as updateFooter. The result is empty when there is no value or no columns.
     */
    public String buildFooterText() {
        StringBuilder sb = new StringBuilder();
        if (getValue() != null && getTotalColumnCount() > 0) {
            for (int i = 0; i < getFields().count(); i++) {
                FormField field = (FormField) getFields().get(i);
                if (field.getProperty("footerFormula") != null) {

                    String formula = field.getProperty("footerFormula");

                    Dictionary2 row = getPage().getContext().getRequestData();
                    ObjectQueue queue = new ObjectQueue(this.page.getFields().elements());
                    while (queue.count() > 0) {
                        FormField entry = (FormField) queue.dequeue();
                        if (!row.contains(entry.getId())) {
                            if (!entry.isAlwaysValid() || (entry instanceof ViewModel)) {
                                row.put(entry.getId(), entry.getValue());
                            } else {
                                Enumeration iter = entry.getFields().elements();
                                while (iter.hasMoreElements()) {
                                    queue.enqueue(iter.nextElement());
                                }
                            }
                        }
                    }
                    Object result = new FormulaEvaluator(row).evaluate(formula);
                    sb.append(field.getName()).append(" : ").append(field.toText(result)).append(" ");
                }
            }
        }
        return sb.toString();
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    /**
     * Shows each header child's resetFilterButton while filter values exist.
     */
    protected void updateResetButtons() {
        if (headerContainer != null) {
            for (int i = 0; i < headerContainer.getChildCount(); i++) {
                View layout = headerContainer.getChildAt(i);
                View nReturn = layout.findViewWithTag("resetFilterButton");
                if (nReturn != null) {
                    if (hasFilterValues()) {
                        nReturn.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE keeps the button's space in the layout.
                        nReturn.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    public ContainerGridRenderMode getRenderMode() {
        return this.renderMode;
    }

    /**
     * Returns null when showHeader is false. Otherwise it rebuilds the given layout with one cell
     * per column, plus a trailing action cell for multi-select grids.
     */
    protected LinearLayout buildHeader(LinearLayout layout) {
        if (!ValueUtils.toBoolean(getRawProperty("showHeader"), true)) {
            return null;
        }

        // Sorting defaults to on only when no readPage is configured, falling back to the page's
        // value under the grid's id plus ".readPage".
        boolean isSortable = ValueUtils.toBoolean(resolveField("sortable", StringUtils.isEmpty(getStringPropertyOr
                ("readPage",
                getPage().getValue(getId() + ".readPage")))));
        Sequence visibleFields = getColumnFields();
        layout.removeAllViews();
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        if (getRenderMode() == ContainerGridRenderMode.Columns) {
            int strokeWidth = UiHelper.dpToPxInt(1.0f, getContext());
            layout.setBackgroundResource(DrawableIds.containergrid);
            layout.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        } else {
            layout.setBackgroundDrawable(UiHelper.createStateDrawableWithInsets(new int[]{Color.parseColor
                            ("#f4f4f4"),
                    Color.parseColor("#f4f4f4")}, null, 0.0f, true, -1, new int[]{0, 0,
                    0, 1},
                    new int[]{0, 1, 0, 0}, getContext()));
        }
        // For example, a columnCount of 3 with 5 visible fields in a multi-select grid gives 4
        // cells, and the last one is the action cell.
        int count = visibleFields != null ? Math.min(this.columnCount, visibleFields.count()) : 0;
        if (hasActionColumn()) {
            count++;
        }
        for (int i = 0; i < count; i++) {
            TextView columnHeader = new AutoFitTextView(this.context2);
            // Ids start at 1.
            columnHeader.setId(i + 1);
            this.columnViews.put(Integer.valueOf(i), columnHeader);
            columnHeader.setGravity(Gravity.CENTER_VERTICAL);
            int visibility = View.VISIBLE;
            if (i == count - 1 && hasActionColumn()) {
                columnHeader.setText(" ");
            } else {
                // On phones, optional columns are created but hidden.
                if (!(isTablet() || !containsToken(((FormField) visibleFields.get(i)).getProperty
                        ("listMode"),
                        "optional"))) {
                    visibility = View.GONE;
                }
                // Fields with one labelStyleType code get a header cell without text.
                if (!"0000000151".equals(((FormField) visibleFields.get(i)).getProperty
                        ("labelStyleType"))) {
                    columnHeader.setText(((FormField) visibleFields.get(i)).getName());
                }
                columnHeader.setTextColor(Color.parseColor("#333333"));
                columnHeader.setSingleLine(false);
                columnHeader.setEllipsize(TextUtils.TruncateAt.END);
                columnHeader.setTextSize(TextSizes.getSmallMediumFontSize());
                // The default alignment is Gravity.LEFT.
                int textAlign = ((FieldControl) visibleFields.get(i)).getAlignmentAttribute("textAlign",
                        ((FieldControl) visibleFields.get(i)).getAlignmentAttribute("textAlignment", Gravity.LEFT));
                columnHeader.setGravity(Gravity.CENTER_VERTICAL | textAlign);
            }
            columnHeader.setVisibility(visibility);
            // Emphasized columns are not shown as header cells in compact mode
            boolean emphasized = i < visibleFields.count()
                    && ValueUtils.toBoolean(((FormField) visibleFields.get(i)).resolveField("emphasis", null));
            // In compact mode, emphasized cells are still stored in columnViews but are not added
            // to the layout.
            if (!emphasized || !this.isCompact()) {
                if ((i == count - 1) && hasActionColumn()) {
                    layout.addView(columnHeader, new LinearLayout.LayoutParams(UiHelper.dpToPxInt(20.0f,
                            this.context2), -1));
                } else {
                    layout.addView(columnHeader, createLayoutParams((FormField) visibleFields.get(i)));
                }
            }
            // The click context carries the field (codeField, or the id when absent) and the next
            // order: a rule value of 0 reads as ascending and 1 as descending, and the click asks
            // for the opposite. With no rule, the next order is descending and no arrow is shown.
            if (!((i == count - 1) && hasActionColumn())) {
                FormField field = (FormField) visibleFields.get(i);
                String codeField = field.getProperty("codeField");
                if (codeField == null) {
                    codeField = field.getId();
                }
                if (isSortable) {
                    Order rule = getFilter().getOrders().get(codeField);
                    columnHeader.setBackgroundResource(DrawableIds.containergrid_column);
                    columnHeader.setClickable(true);
                    String ruleText = null;
                    if (rule != null) {
                        if (rule.getValue().equals(Integer.valueOf(0))) {
                            ruleText = "ascending";
                        } else if (rule.getValue().equals(Integer.valueOf(1))) {
                            ruleText = "descending";
                        }
                    }
                    Dictionary2 context = new Hashtable();
                    if (ruleText == null || ruleText.equals("ascending")) {
                        context.put("order", "descending");
                        if (ruleText != null) {
                            columnHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, this.context2.getResources()
                                    .getDrawable(DrawableIds.sortable_column_indicator_ascending), null);
                        }
                    } else {
                        context.put("order", "ascending");
                        columnHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, this.context2.getResources()
                                .getDrawable(DrawableIds.sortable_column_indicator_descending), null);
                    }
                    context.put("field", codeField);
                    columnHeader.setOnClickListener(new CellClickListener(this, context, columnHeader));
                } else {
                    int padding = UiHelper.dpToPxInt(10.0f, getContext());
                    columnHeader.setPadding(padding, padding, padding, padding);
                }
            }
        }
        if (this.showActionIndicator) {
            LinearLayout empty = new LinearLayout(getContext());
            LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            p1.width = UiHelper.dpToPxInt(20.0f, getContext());
            layout.addView(empty, p1);
        }
        // A weightSum of 0 makes the layout sum its children's weights itself.
        layout.setWeightSum(0.0f);
        this.headerLayout = layout;
        return layout;
    }

    /**
     * Caches the page, clears its in-flight mark, and posts the total row count across all cached
     * pages. For example, pages 0 and 1 holding 20 and 7 rows post 27. Failures to post are
     * ignored.
     */
    public void storePage(Sequence data, int page) {
        this.cacheMap.put(Integer.valueOf(page), data);
        this.cachedState.remove(Integer.valueOf(page));
        Enumeration iter = this.cacheMap.keys();
        int count = 0;
        while (iter.hasMoreElements()) {
            count += ((Sequence) this.cacheMap.get((Integer) iter.nextElement())).count();
        }
        if (!this.loadingSuppressed) {
            try {
                postLater(new GridPositionUpdater(this, count));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void create() {
        // The page tables must exist before super.create, because the page methods read them.
        this.cachedState = new Hashtable();
        this.cacheMap = new Hashtable();
        super.create();
    }

    /**
     * Multi-select grids use the platform's multiple-choice row layout. Only flat adapters receive
     * the item-enabled, render-mode and indicator settings; a sectioned adapter gets its flat
     * children from setValue.
     */
    protected ContainerGridAdapter createAdapter(Sequence data, boolean isSectioned) {
        int lay;
        if (this.multiSelect) {
            lay = android.R.layout.simple_list_item_multiple_choice;
        } else {
            lay = LayoutResourceIds.simple_list_item;
        }
        ContainerGridAdapter adapter;
        if (isSectioned) {
            adapter = new SectionedAdapter(getContext(), lay, this);
        } else {
            adapter = new ContainerGridAdapter(getContext(), lay, this, data);
            adapter.setAllItemsEnabled(hasActionColumn());
            adapter.setRenderMode(getRenderMode());
            adapter.setShowActionIndicator(this.showActionIndicator);
        }
        return adapter;
    }

    /**
     * Shows exactly one of the list and the empty view. Without an empty view, nothing changes.
     */
    protected void setEmptyVisible(boolean visible) {
        if (this.noEntriesLayout != null) {
            if (visible) {
                getAdapterView().setVisibility(View.GONE);
                this.noEntriesLayout.setVisibility(View.VISIBLE);
                return;
            }
            getAdapterView().setVisibility(View.VISIBLE);
            this.noEntriesLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void saveEdits(boolean autoSave) {
        super.saveEdits(autoSave);
        // Only an explicit save posts a grid refresh; autosaves leave the rows as they are.
        if (!autoSave) {
            postLater(new GridRefreshTask(this));
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void fill() {
        // A reload drops pending preselection codes, as onBeforeCreate does.
        if (this.page.getContext().isBackNavigation) {
            this.selectedCodes.clear();
        }

        super.fill();
    }

    @Override
    public int getCount() {
        // Footer items count as extra rows after the adapter's rows.
        return (this.adapter != null ? this.adapter.getCount() : 0) + this.footerItems.count();
    }

    /**
     * Zero until buildHeader has run; afterwards it is the last measured height, which is zero
     * before layout.
     */
    public int getHeaderHeight() {
        if (this.headerLayout != null) {
            return this.headerLayout.getMeasuredHeight();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return getRow(i);
    }

    @Override
    public int getItemViewType(int i) {
        return this.viewType;
    }

    @Override
    public int getMaxHeight() {
        // The footer's height is taken out of a positive maximum; for example, 600 with a 40-pixel
        // footer gives 560. Zero or negative maximums pass through unchanged.
        int max = super.getMaxHeight();
        return (max <= 0 || this.footerLayout == null) ? max : max - this.footerLayout.getHeight();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.adapter.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    /**
     * Only the old top is applied, and only when the header, and so headerShadow, exists.
     */
    protected void setHeaderTopMargin(int oldLeft, int oldTop, int left, int top) {
        if (ValueUtils.toBoolean(getRawProperty("showHeader"), true) && !this.headerHidden) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.headerShadow.getLayoutParams();
            lp.topMargin = oldTop;
        }
    }

    public void loadPage(int page) {
        // cachedState marks pages in flight, so a page already loading is not requested again. If
        // the page request throws, or a pendingLoader exists, setPage records the page instead.
        if (this.cachedState.get(Integer.valueOf(page)) == null) {
            this.cachedState.put(Integer.valueOf(page), true);
            if (this.pendingLoader == null) {
                try {
                    this.page.putInteger(getId(), page);
                } catch (Exception e) {
                    setPage(page);
                }
            } else {
                setPage(page);
            }
            // showPage then either shows a cached copy or starts a retry loader.
            showPage(page);
        }
    }

    /**
     * Loads a page in the background through GridFieldLoader, only when it is neither cached nor
     * already in flight.
     */
    public void prefetchPage(int page) {
        if (!this.cacheMap.contains(Integer.valueOf(page)) && this.cachedState.get(Integer.valueOf(page)) == null) {
            this.cachedState.put(Integer.valueOf(page), true);
            String fieldId = getId();
            new GridFieldLoader(this, "ContainerGrid_legacy", page, fieldId).start();
        }
    }

    /**
     * A cached page becomes the grid's value, and is pushed to the page unless a pendingLoader
     * handles it, and its in-flight mark is cleared. Otherwise GridRetryLoader fetches it.
     */
    protected void showPage(int page) {
        if (this.cacheMap.contains(Integer.valueOf(page))) {
            this.value = this.cacheMap.get(Integer.valueOf(page));
            if (this.pendingLoader == null) {
                this.page.setValue(getId(), this.value);
            }
            this.cachedState.remove(Integer.valueOf(page));
            return;
        }
        new GridRetryLoader(this, "ContainerGrid_legacy", page).start();
    }

    /**
     * Writes the page number into the page and converts the grid's entry, falling back to setPage
     * if writing fails. With a pendingLoader, it notifies the loader instead. It always returns
     * true.
     */
    protected boolean requestPage(int page) {
        if (this.pendingLoader == null) {
            try {
                this.page.putInteger(getId(), page);
            } catch (Exception e) {
                setPage(page);
            }
            this.page.convert(getId());
        } else {
            setPage(page);
            this.pendingLoader.onIndexChanged(page);
        }
        return true;
    }

    public boolean isPageLoading(int index) {
        return this.cachedState.contains(index);
    }

    /**
     * Identity here; onItemClick passes every clicked position through it before the bounds check.
     */
    protected int mapPosition(int position) {
        return position;
    }

    public RequestState getRow(int position) {
        return (RequestState) this.adapter.getItem(position);
    }

    public void setViewType(int type) {
        this.viewType = type;
    }

    public Sequence getCachedPage(int index) {
        if (this.cacheMap.contains(Integer.valueOf(index))) {
            return (Sequence) this.cacheMap.get(Integer.valueOf(index));
        }
        return null;
    }

    /**
     * Ignores out-of-range positions, missing rows and failed rows. A row is selected directly
     * when the flow is this page, there is no flow, or the flow has no unsaved changes. Otherwise
     * a confirmation dialog is shown, and GridDialogClickListener receives the view and the row.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        int position2 = mapPosition(position);
        if (position2 >= 0 && position2 <= this.adapter.getCount() - 1 && getPage() != null) {
            if (this.itemClickListener != null) {
                this.itemClickListener.onItemClick(parent, view, position2, id);
                return;
            }
            RequestState row = getRow(position2);
            if (row == null || row.failed) {
            } else if (this.page == this.page.getContext().getFlow() || this.page.getContext().getFlow() == null
                    || !this.page.getContext().getFlow().hasChanges()) {
                selectRow(view, row);
            } else {
                MainAndroid.showConfirmMessage(getContext(), this.page.getContext().getString("unsavedChangesMessage",
                        translateMessage("There are unsaved changes. Do you really wish to go back?")),
                        translateMessage("mbpm-question"),
                        new GridDialogClickListener(this, view, row));
            }
        }
    }

    /**
     * Five type codes are skipped. Such fields get zero weight and add nothing to getTotalSize or
     * getTotalWidth.
     */
    boolean isSkippedType(FormField field) {
        String type = field.getType();
        return "0000000116".equals(type) || "0000000097".equals(type)
                || "0000000082".equals(type) || "0000000071".equals(type) ||
                "0000000070".equals(type);
    }

    /**
     * Hidden columns, and optional columns on phones, weigh 0. In Columns mode, sizes 20, 0 and 30
     * give a total of 60 and weights of 33.3, 16.7 and 50. In Fields mode, a positive sizeX or
     * size is capped at 25 when compact and 50 otherwise, so sizeX 3 gives 3 and size 40 gives 40
     * when not compact. A field with neither weighs 1.
     */
    protected float getColumnWeight(FormField field) {
        boolean hidden = "hidden".equals(field.getProperty("listMode"));
        if (!hidden && (isTablet() || !containsToken((String) field.getRawProperty("listMode"),
                "optional"))) {
            float value;
            if (getRenderMode() == ContainerGridRenderMode.Columns) {
                if (isSkippedType(field)) {
                    value = 0.0f;
                } else if (field.getSize() > 0) {
                    value = ((float) field.getSize() / (float) getTotalSize()) * 100.0f;
                } else {
                    value = (10.0f / ((float) getTotalSize())) * 100.0f;
                }
            } else if (ValueUtils.toInt(field.getRawProperty("sizeX")) > 1) {
                if (isCompact()) {
                    value = 25.0f;
                } else {
                    value = 50.0f;
                }
                value = Math.min(value, (float) ValueUtils.toInt(field.getRawProperty("sizeX")));
            } else if (field.getSize() > 0) {
                if (isCompact()) {
                    value = 25.0f;
                } else {
                    value = 50.0f;
                }
                value = Math.min(value, (float) field.getSize());
            } else {
                return 1.0f;
            }
            return value;
        } else {
            return 0.0f;
        }
    }

    @Override
    public void refresh() {

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setRenderMode(ContainerGridRenderMode renderMode) {
        this.renderMode = renderMode;
    }

    /**
     * Order matters here. super.setValue stores the rows, preselected codes are applied once, and
     * then the page is cached and the flat adapter attached. With a ruleLabel and entries, a fresh
     * sectioned adapter is built instead, with one child per row titled by the row's ruleLabel
     * value. getValue must be a Sequence.
     */
    @Override
    public void setValue(Object val) {
        notifyDataSetChanged();
        super.setValue(val);
        Sequence list = (Sequence) getValue();
        updateResetButtons();
        for (int i = 0; i < list.count(); i++) {
            Dictionary2 row = (Dictionary2) list.get(i);
            if (this.selectedCodes.contains(row.get("code"))) {
                selectItem(row);
            }
        }
        this.selectedCodes = new ArrayList();
        if (StringUtils.isEmpty(this.ruleLabel) || !getFilter().isIncludeEntries()) {
            storePage(list, getCurrentPage());
            if (getAdapterView().getAdapter() == null) {
                getAdapterView().setAdapter(this.adapter);
            }
        } else {
            this.adapter = createAdapter(null, this.hasRules && getFilter().isIncludeEntries());
            for (int i2 = 0; i2 < list.count(); i2++) {
                Dictionary2 row2 = (Dictionary2) list.get(i2);
                ((SectionedAdapter) this.adapter).addSection(translateMessage("" + row2.get(this
                                .ruleLabel)),
                        createAdapter((Sequence) row2.get("entries"), false));
            }
            getAdapterView().setAdapter(this.adapter);
        }
        boolean z = true;
        // The empty view shows only when both the new list and the attached adapter have no rows.
        if (list.count() != 0 || ((ListAdapter) getAdapterView().getAdapter()).getCount() != 0) {
            z = false;
        }
        setEmptyVisible(z);
        getAdapterView().setOnItemClickListener(this);
    }

    /**
     * Chooses between column-proportional weights and field-size weights; see getColumnWeight.
     */
    public enum ContainerGridRenderMode {
        Columns,
        Fields
    }
}
