/*
 * Shows an entity list as a form field, with query rules, paging, item selection,
 * create/update/delete dialogs gated by permissions, and optional search controls. onBeforeCreate
 * reads the field's properties into baseRules, paging settings, the visible columns, the editor
 * and filter fields, and a permission mask. getFilter copies baseRules, or filteredRules once a
 * search has run, evaluates parenthesised rule values and adds the filter field's rules. Text from
 * the inline bar, the compact SearchView or the filter dialog reaches applyFilter and then
 * executeFilter, which resets paging and has the page convert this field. Edits pass through
 * showEditDialog and saveEdits, which write call values onto the page and refresh off the main
 * thread; on back navigation, fill restores the selection and the three entry queues from globals.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.ViewModel;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.CheckBoxField;
import com.pelrizo.more.channel.javaandroid.fields.NonSearchableField;
import com.pelrizo.more.channel.javaandroid.fields.RefField;
import com.pelrizo.more.channel.javaandroid.fields.controls.ConfigurationChangeListener;
import com.pelrizo.more.channel.javaandroid.presentation.control.MessageDialog;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.model.java.HashList;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.rules.Column;
import com.pelrizo.more.util.java.rules.ColumnRule;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.Filter;
import com.pelrizo.more.util.java.rules.FilterList;
import com.pelrizo.more.util.java.rules.Order;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Enumeration;

public class SearchableListField extends FieldListAdapter implements ViewModel {
	
	private String entityName;
	/**
	 * Rules built from the field's own properties; setFilter replaces them and moveRuleToFront
	 * reorders their orders in place.
	 */
	private QueryRules baseRules;
	/**
	 * Boxed so that null means not yet computed; isLoadEnabled fills it on first use and keeps it.
	 */
	protected Boolean preloaded;
	/**
	 * Stays null until applyFilter runs; after that getFilter copies it instead of baseRules.
	 */
	private QueryRules filteredRules;
	protected boolean filterApplied;
	protected boolean filterShown;
	/**
	 * Current page number; setPage writes it, and reset returns it to the "page" property, or 1
	 * when that is absent.
	 */
	private int page2;
	/**
	 * Page size that getLevel reports; onBeforeCreate sets it to -1 for count or grouped queries.
	 */
	private int elementsPerPage;
	/**
	 * Last total passed to setTotalCount; the header shows filter controls only while it is above
	 * zero.
	 */
	private int visibleCount;
	/**
	 * reset replaces it with a new Hashtable only when it is already non-null, so an unset cache
	 * stays null.
	 */
	protected Dictionary2 cacheMap;
	/**
	 * Created in onBeforeCreate, returned by getRequiredFields and restored from the global
	 * "<id>create" on back navigation; updateQueue and deleteQueue follow the same pattern under
	 * "update" and "delete".
	 */
	private HashList createQueue;
	private HashList updateQueue;
	private HashList deleteQueue;
	/**
	 * Cached by getSwipeAction once a non-empty action passes its visibility flag.
	 */
	private String swipeAction;
	private String noEntriesAction;
	protected boolean selection;
	protected boolean multiSelect;
	protected boolean checkSelection;
	protected boolean keepContext;
	protected FieldControl editorField;
	protected FieldControl filterField;
	/**
	 * Subset of fields that are visible and lack the "hidden" listMode token, in field order;
	 * getColumnFields returns it.
	 */
	private Sequence visibleFields;
	/**
	 * Values of the entry being edited; null means saveEdits sends "create" rather than "update".
	 */
	private Dictionary2 editingValues;
	protected boolean includeEntries;
	protected boolean storeSelected;
	protected Dictionary2 cachedState;
	
	public int layoutId;
	public String layoutName;
	
	public boolean heightFromView = false;
	
	public boolean subtractPadding = true;
	
	protected boolean hasRules;
	protected String ruleLabel;
	
	protected int maxHeight;
	
	protected String filterType;
	
	protected EditText searchText;
	protected SearchView searchView;
	SearchAsyncTask header;
	CountDownTimer searchTimer;
	/**
	 * Set by attachPage when loading is deferred; while true, attachPage and invalidate return
	 * without doing anything.
	 */
	boolean busy;
	MessageDialog popupControl;
	
	/**
	 * Index order is create, read, update, delete; all stay false until setPermissions runs.
	 */
	private boolean[] permissions = new boolean[] {
		false, false, false, false
	};

	public AdapterView getAdapterView() {
		return null;
	}

	@Override
	public void setCode(String code) {
		
	}
	
	protected Sequence selectedItems = new ArrayList();

	@Override
	public int getCurrentPage() {
		return page2;
	}
	protected Sequence pendingItems = new ArrayList();

	/**
	 * Runs before the views exist, so everything read here is available to the later header,
	 * filter and dialog builders.
	 */
	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();
		createQueue = new HashList();
		updateQueue = new HashList();
		deleteQueue = new HashList();
		entityName = getProperty("entity");
		includeEntries = ValueUtils.toBoolean(getRawProperty("includeEntries"));
		// The base rules start from a copy of all the field's properties.
		baseRules = new QueryRules(copyProperties());
		storeSelected = ValueUtils.toBoolean(getPropertyOr("storeSelected", false));
		keepContext = ValueUtils.toBoolean(getPropertyOr("keepContext", false));
		// The "page" property sets the starting page, 1 by default; reset uses the same default.
		page2 = ValueUtils.toInt(getRawProperty("page"), 1);
		elementsPerPage = ValueUtils.toInt(getPropertyOr("elementsPerPage", 25));
		// A count query or any group-by column sets elementsPerPage to -1, whatever
		// elementsPerPage was set to.
		if (getRawProperty("count") != null || getRawProperty("group.by.0") != null) {
			elementsPerPage = -1;
		}
		visibleFields = new ArrayList();
		// Every child field is marked inherited; only those visible and not tagged "hidden" in
		// listMode become columns.
		for (int i = 0; i < this.fields.count(); i++) {
			FieldControl iField = (FieldControl)this.fields.get(i);
			iField.setInherited(true);
			if (iField.isVisible() && !containsToken(iField.getProperty("listMode"), "hidden")) {
				visibleFields.add(iField);
			}
		}
		// With group-by columns, the label comes from the last one: its label when non-empty,
		// otherwise its name.
		hasRules = getFilter().getGroupBy().count() > 0;
		if (hasRules) {
			Column rule = ((Column)getFilter().getGroupBy().get(getFilter().getGroupBy().count() - 1));
			ruleLabel = rule.name;
			if (!StringUtils.isNullOrEmpty(rule.label)) {
				ruleLabel = rule.label;
			}
		}
		// Editor and filter are looked up among all page fields by id or codeField; a missing code
		// leaves them null.
		editorField = findFieldByCode(getStringPropertyOr("editor", null), page.getFields());
		if (editorField != null) {
			editorField.setInherited(true);
		}
		filterField = findFieldByCode(getStringPropertyOr("filter", null), page.getFields());
		filterType = (String) resolveField("filterType", "modal");
		if (filterField != null) {
			filterField.setInherited(true);
		}
		// Selection defaults to on for read-only lists and off for editable ones, and is forced on
		// when a select action exists.
		selection = ValueUtils.toBoolean(getPropertyOr("selection", !isEditable()));
		if (!StringUtils.isNullOrEmpty(getSelectAction())) {
			selection = true;
		}
		// Editable lists combine the permission.* flags, each default true, into a mask: read 1,
		// create 2, update 4, delete 8. With no flags set the mask is 15.
		if (isEditable()) {
			int basePermission = 0;
			if (ValueUtils.toBoolean(getRawProperty("permission.read"), true)) {
				basePermission |= 1;
			}
			if (ValueUtils.toBoolean(getRawProperty("permission.create"), true)) {
				basePermission |= 2;
			}
			if (ValueUtils.toBoolean(getRawProperty("permission.update"), true)) {
				basePermission |= 4;
			}
			if (ValueUtils.toBoolean(getRawProperty("permission.delete"), true)) {
				basePermission |= 8;
			}
			setPermissions(basePermission);
		}
		else {
			// Read-only lists may enable multi-select and required selection, but only get read
			// permission.
			multiSelect = ValueUtils.toBoolean(getPropertyOr("multiplesel", false));
			checkSelection = ValueUtils.toBoolean(getPropertyOr("checkselection", false));
			setPermissions(1);
		}
	}
	
	private void initSearchTimer()
	{
		// Debounce timer with 500 ms total and 500 ms tick, shared by the inline bar and the
		// compact SearchView.
		searchTimer = new SearchDebounceTimer(this, 500L, 500L);
	}
	

	/**
	 * Builds a 40dp grey row: search icon, a text field that takes the remaining width, a 1dp
	 * white divider and a clickable advanced-filter icon.
	 */
	private LinearLayout buildSearchBar()
	{
		final int padding = UiHelper.dpToPxInt(10, getContext());
		LinearLayout toolbar = new LinearLayout(getContext());
		toolbar.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout searchBar = new LinearLayout(getContext());
		searchBar.setOrientation(LinearLayout.HORIZONTAL);
		searchBar.setBackgroundColor(Color.parseColor("#F6F6F6"));
		searchBar.setGravity(Gravity.CENTER_VERTICAL);
		
		//Building search icon
		ImageView searchIcon = new ImageView(getContext());
		searchIcon.setImageResource(DrawableIds.magnifying_glass_search);
		searchIcon.setPadding(padding, 0, padding, 0);
		
		searchBar.addView(searchIcon);
		
		//Building text field
		searchText = new SearchEditText(SearchableListField.this, getContext());
		searchText.setBackgroundColor(Color.TRANSPARENT);
		searchText.setHint(translateMessage("mbpm-search-tag"));
		searchText.setSingleLine(true);
		searchText.setPadding(0, 0, UiHelper.dpToPxInt(5, getContext()), 0);
		searchText.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
		searchBar.addView(searchText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		
		View space = new View(getContext());
		space.setBackgroundColor(Color.WHITE);
		searchBar.addView(space, UiHelper.dpToPxInt(1, getContext()), ViewGroup.LayoutParams.MATCH_PARENT);
		
		//Building advanced filter icon
		ImageView advancedSearchIcon = new ImageView(getContext());
		advancedSearchIcon.setImageResource(DrawableIds.magnifying_glass_advanced);
		advancedSearchIcon.setPadding(padding, 0, padding, 0);
		advancedSearchIcon.setOnClickListener(new ImageClickListener(SearchableListField.this, advancedSearchIcon));
		
		searchBar.addView(advancedSearchIcon);
		
		ViewGroup.LayoutParams searchLay = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				UiHelper.dpToPxInt(40, getContext()));
		searchBar.setLayoutParams(searchLay);
		
		// The row is also added to a vertical toolbar with a 1dp black line under it, but only the
		// row is returned, so callers must detach it from that toolbar before adding it elsewhere.
		toolbar.addView(searchBar);
		
		View darkLine = new View(getContext());
		darkLine.setBackgroundColor(Color.BLACK);
		toolbar.addView(darkLine, ViewGroup.LayoutParams.MATCH_PARENT, 
				UiHelper.dpToPxInt(1, getContext()));
		
		return searchBar;
	}
	
	
	final void resetSearchIconified()
	{
		searchView.setIconifiedByDefault(false);
		searchView.setIconifiedByDefault(true);
	}
	
	/**
	 * Sets each child of the filter field to null and then invalidates the filter field once; does
	 * nothing when there is no filter field.
	 */
	final void clearFilterValues()
	{
		if (filterField != null) {
			for (int i = 0; i < filterField.getFields().count(); i++) {
				((FieldControl)filterField.getFields().get(i)).setValue(null);
			}
			filterField.invalidate();
		}
	}
	
	/**
	 * The compact SearchView takes precedence over the inline text field; returns null when
	 * neither exists, and trimmed text otherwise.
	 */
	final String getSearchText()
	{
		String value = null;
		if(searchView != null)
			value = searchView.getQuery().toString().trim();
		else if(searchText != null)
			value = searchText.getText().toString().trim();
		return value;
	}
	
	/**
	 * When the text is non-empty, filterField must be set. filterApplied stays true even for empty
	 * text, so getFilter stops adding the filter field's own rules and uses filteredRules, built
	 * from baseRules with its current orders, instead.
	 */
	final void applyFilter()
	{
		filterApplied = true;
		
		String filterValue = getSearchText();
		
		// Starts from baseRules each time, so earlier search text never carries over into the new
		// rules.
		filteredRules = baseRules.copy();
		Object value;
		if (!StringUtils.isNullOrEmpty(filterValue) ) {
			FilterList filter = new FilterList(1);
			// Works through a queue rather than recursion so that groups can be flattened in
			// place.
			Sequence q = new ArrayList(filterField.getFields());
			while (q.count() > 0) {
				FormField field = (FormField) q.get(0);
				q.remove(field);
				String fieldCode = field.getStringPropertyOr("codeField" ,field.getId());
				ComparisonType operator = ComparisonType.LIKE;
				value = filterValue;
				// ViewModel children and fields without a code are skipped, so nested lists never
				// add conditions.
				if (field instanceof ViewModel || StringUtils.isNullOrEmpty(fieldCode)) {
					continue;
				}
				if (field.isAlwaysValid()) {
					// expand grouped fields in place of the group
					for (int i = field.getFields().count() - 1 ; i >= 0; i--) {
						q.insert(0, field.getFields().get(i));
					}
					continue;
				}
				// Reference fields match the text against the referenced entity's searchKey
				// (default "name") and filter with IN over the "code" values found; no matches
				// give an empty id list.
				if (field instanceof RefField) {
					RefField refWidget = (RefField)field;
					QueryRules itemRules = new QueryRules();
					itemRules.add(refWidget.getStringPropertyOr("searchKey", "name"), ComparisonType.LIKE, filterValue);
					Sequence items = refWidget.getDataSource().findWhere(refWidget.getCurrentEntity(), itemRules);
					Sequence ids = new ArrayList();
					for (int k = 0; k < items.count(); k++) {
						ids.add(((Dictionary2) items.get(k)).get("code"));
					}
					operator = ComparisonType.IN;
					value = ids;
				} else if (field instanceof NonSearchableField || field instanceof CheckBoxField) {
					continue;
				}
				// Every remaining field adds one LIKE condition on its code, or one IN condition
				// for references, to the single filter list.
				filter.add(fieldCode, operator, value);
			}
			filteredRules.add(filter);
		}
		executeFilter();
	}

	/**
	 * Builds the compact SearchView, sized to searchHeight and added at the front of bar; tablets,
	 * meaning landscape here, cap its width at 250dp.
	 */
	private void buildSearchView(int searchHeight, LinearLayout bar)
	{
		searchView = new SearchView(getContext());
		searchView.setQueryHint(translateMessage("mbpm-search-tag"));
		searchView.setBackgroundColor(Color.TRANSPARENT);
		searchView.setIconifiedByDefault(true);
		
		
		// Platform ids are looked up by name to clear the backgrounds of the search button and
		// plate.
		int id = getContext().getResources()
                .getIdentifier("android:id/search_button", null, null);
		ImageView v = (ImageView) searchView.findViewById(id);
		v.setBackgroundDrawable(null);
	
		id = getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		final View search_plate = searchView.findViewById(id);
		search_plate.setBackgroundColor(Color.TRANSPARENT);
		
		// Walks the platform SearchView's child layout, child 0, then 2, then 1, then 0, to reach
		// its text field; the casts assume that exact layout.
		ViewGroup bin = (ViewGroup) searchView.getChildAt(0);
		bin = (ViewGroup)bin.getChildAt(2);
		bin = (ViewGroup)bin.getChildAt(1);
		EditText searchTextView = (EditText) bin.getChildAt(0);
		searchTextView.setGravity(Gravity.BOTTOM);
		
		LinearLayout.LayoutParams lp =
				  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						  searchHeight);
		
		if(isTablet())
			searchView.setMaxWidth(UiHelper.dpToPxInt(250, getContext()));
		
		bar.addView(searchView, 0, lp);
				Drawable searchBack = UiHelper.createStrokedDrawable(4,Color.WHITE,Color.LTGRAY,getContext());
				searchView.setBackgroundDrawable(searchBack);

		
		
		// The platform close button is reused as an always-visible advanced-filter icon.
		id = searchView.getContext().getResources()
				.getIdentifier("android:id/search_close_btn", null, null);
		ImageView closeButton = (ImageView) searchView.findViewById(id);
		closeButton.setImageResource(DrawableIds.magnifying_glass_advanced);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setVisibility(ImageView.VISIBLE);
		
		// Query, search-click and close events are handed to listener objects that call back into
		// this field.
		searchView.setOnQueryTextListener(new SearchQueryListener(SearchableListField.this));
		searchView.setOnSearchClickListener(new IconifyClickListener(SearchableListField.this));
		searchView.setOnCloseListener(new SearchCloseListener(SearchableListField.this));
	}
	
	/**
	 * Runs the inherited attach and then posts a refresh for a later time; attachPage calls it
	 * directly when loading is enabled.
	 */
	void doAttachPage(Consumer b1) {
		super.attachPage(b1);
		postLater(new RefreshTask(this));
	}

	/**
	 * Copies every rule each filter child builds into paramRules; children that return null add
	 * nothing. Requires filterField to be non-null.
	 */
	private void addFilterRules(QueryRules paramRules) {
		for (int i = 0; i < filterField.getFields().count(); i++) {
			FormField keySelector = (FormField) filterField.getFields().get(i);
			Sequence rules = keySelector.buildRules();
			if (rules != null){
				for (int j = 0; j < rules.count(); j++) {
					Filter rule = (Filter) rules.get(j);
					paramRules.add(rule);					
				}
			}
		}
	}
	
	/**
	 * Adds data when absent and removes it when present, with no event and no regard for
	 * multiSelect.
	 */
	protected void toggleSelection(Dictionary2 data) {
		if(selectedItems == null)
			selectedItems = new ArrayList();
		if(!selectedItems.contains(data)) {
			selectedItems.add(data);
		}
		else {
				selectedItems.remove(data);
		}
	}
	
	/**
	 * Priority order: the select action, then the background action, then an edit dialog when
	 * update permission (4) is granted, and finally a plain selection reported to listeners.
	 */
	public void onSelect(Dictionary2 data) {
		String selectAction = getSelectAction();
		if (!StringUtils.isNullOrEmpty(selectAction)) {
				selectItem(data);
				fireSelectAction();
		}
		else if (!StringUtils.isNullOrEmpty(getBackgroundAction())) {
			selectItem(data);
			fireBackgroundAction();
		}
		else {
			if (hasPermission(4) ) {
				showCreateDialog(data, new ResultForwarder(SearchableListField.this) );
			} else {
				selectItem(data);
				notifySelected(getItems());
			}
		}
	
	}
	
	/**
	 * create, update and delete all go through sendAction with the matching action name.
	 */
	public void createItem(Dictionary2 data) {
		sendAction("create", data);
	}
	
	protected void updateItem(Dictionary2 data) {
		sendAction("update", data);
	}
	
	protected void deleteItem(Dictionary2 data) {
		sendAction("delete", data);
	}
	
	/**
	 * Returns null as defined here, so saveEdits keeps editingValues unchanged after an update.
	 */
	public Dictionary2 resolveCurrent(Dictionary2 values) {
		return null;
	}
	
	@Override
	protected void onSetupExtra() {
		// Registers a one-shot pre-draw listener on the body view; onConfigChanged registers it
		// again after each configuration change.
		View view = (View) getBodyView();
		view.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawOnce(this, view));
	}
	
	/**
	 * Applies getMaxHeight only when it is positive and differs from the current height; the new
	 * params are applied from a posted runnable.
	 */
	public void resizeToFit() {
		if (getPage() != null && !minimized) {
			int maxHeight = getMaxHeight();
			ViewGroup.LayoutParams layoutParams = ((View) getBodyView()).getLayoutParams();
			if (maxHeight > 0 && layoutParams.height != maxHeight) {
				layoutParams.height = maxHeight;
				View view = (View) getBodyView();
				postLater(new ShowViewRunnable(this, view, layoutParams));
			}
		}
	}
	
	/**
	 * The action.swipe value is cached once it is non-empty and its "<action>.visible" page flag
	 * is true; when the flag is false it is cleared and read again on the next call.
	 */
	protected String getSwipeAction() {
		if (StringUtils.isNullOrEmpty(swipeAction)) {
			swipeAction = getProperty("action.swipe");
			if (!StringUtils.isNullOrEmpty(swipeAction)) {
				if (!page.getFlag(swipeAction+".visible", true)) {
					swipeAction = null;
				}
			}
		}
		return swipeAction;
	}
	
	/**
	 * Starts hidden (GONE); the image goes above the message only when the noEntriesResource bytes
	 * are non-empty, and the message defaults to the translated "no-entries" text.
	 */
	protected LinearLayout buildEmptyView()
	{
		String file = StringUtils.asString(getRawProperty("noEntriesResource"));
		
		ImageView image = null;
		if (!StringUtils.isNullOrEmpty(file)) {
			byte[] resource = getBytes(file);
			if (resource != null && resource.length > 0) {
				image = new ImageView(getContext());
				image.setPadding(0, 0, 0, UiHelper.dpToPxInt(15, getContext()));
				image.setImageBitmap(BitmapFactory.decodeByteArray(resource, 0, resource.length));
			}
		}
		
		TextView text = new TextView(getContext());
		text.setText(getStringPropertyOr("noEntriesMessage", translateMessage("no-entries")));
		text.setTextSize(TextSizes.getSmallMediumFontSize());
		text.setTextColor(textColor);
		
		int padding = UiHelper.dpToPxInt(10, getContext());
		
		LinearLayout l = new LinearLayout(getContext());
		l.setGravity(Gravity.CENTER);
		l.setVisibility(View.GONE);
		l.setPadding(0, padding, 0, padding);
		
		if(image != null) {
			l.setOrientation(LinearLayout.VERTICAL);
			l.addView(image);
		}
		l.addView(text, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		return l;
	}

	
	@Override
	protected String getTypeKey() {
		return "list";
	}

	@Override
	public void onRefreshState() {
		// Applies configuration on the UI thread and blocks the caller until it is done.
		getEventDispatcher().runOnUiThreadAndWait(new ApplyConfigTask(this));
	}

	
	@Override
	public String getCode() {
		return entityName; 
	}

	
	@Override
	public void reset() {
		// Resetting returns to the configured start page, as in onBeforeCreate.
		if (cacheMap != null) {
			cacheMap = new Hashtable();
		}
		setPage(ValueUtils.toInt(getRawProperty("page"), 1));
	}

	
	@Override
	public QueryRules getFilter() {
		// Expression evaluation below writes into this copy, not into baseRules or filteredRules,
		// through setValue.
		QueryRules rules = (filteredRules != null ? filteredRules : baseRules).copy();
		Dictionary2 data = getPage().getContext().getRequestData();
		// The form's fieldsValue is put into the request data so that expressions can refer to it.
		if (formValues != null && formValues.contains("fieldsValue")) {
			data.put("fieldsValue", formValues.get("fieldsValue"));
		}
		FormulaEvaluator evaluator = new FormulaEvaluator(data);
		for (int i = 0; i < rules.getFilters().size(); i++) {
			Object rule = rules.getFilters().get(i);
			if (rule instanceof ColumnRule) {
				ColumnRule keySelector = (ColumnRule)rule;
				if (keySelector.getValue() instanceof String) {
					// values in parentheses are expressions evaluated against the request data
					if (keySelector.getStringValue() != null && keySelector.getStringValue().startsWith("(")) {
						keySelector.setValue(evaluator.evaluate(keySelector.getStringValue()));
					}
				}
			}
		}
		// The filter field's rules are appended only while no filter has been applied.
		if (!filterApplied && filterField != null) {
			addFilterRules(rules);
		}
		// The includeEntries property is stamped on every returned copy.
		rules.setIncludeEntries(includeEntries);
		return rules;
	}

	@Override
	public int getLevel() {
		return elementsPerPage;
	}

	@Override
	public Sequence getItems() {
		if (selectedItems == null) {
			selectedItems = new ArrayList();
		}
		return selectedItems;
	}

	/**
	 * getRequiredFields, getVisibleFields and getReadonlyFields return the create, update and
	 * delete queues, creating each one lazily if it is null.
	 */
	@Override
	public HashList getRequiredFields() {
		if (createQueue == null) {
			createQueue = new HashList();
		}
		return createQueue;
	}

	@Override
	public HashList getVisibleFields() {
		if (updateQueue == null) {
			updateQueue = new HashList();
		}
		return updateQueue;
	}

	@Override
	public HashList getReadonlyFields() {
		if (deleteQueue == null) {
			deleteQueue = new HashList();
		}
		return deleteQueue;
	}

	@Override
	public boolean isSelectionEnabled() {
		return selection;
	}

	@Override
	public boolean isMultiSelect() {
		return multiSelect;
	}

	/** Whether a selection is required (checkselection); ViewModel.isRequired stays the field's own. */
	public boolean isSelectionRequired() {
		return checkSelection;
	}

	@Override
	public boolean isEnabled() {
		return keepContext;
	}

	@Override
	public boolean isLoadEnabled() {
		// Computed once: the preloadValue property, falling back to the flow's preloadLists value,
		// which defaults to true for non-inherited fields.
		if (preloaded == null) {
			preloaded = ValueUtils.toBoolean(resolveField("preloadValue", getPage().getFlowValue("preloadLists", !isInherited())));
		}
		return preloaded;
	}
	
	/**
	 * Requires filterField to be non-null. Without a filter action, paging resets and the page
	 * converts this field; with one, the filter field's action fires instead.
	 */
	protected void executeFilter() {
		if (StringUtils.isNullOrEmpty(filterField.getAction())) {
			reset();
			if (getPage() != null) {
				getPage().convert(getId());
			}
		} else {
			filterField.fireAction();
		}
	}
	
	public int getVisibleCount() {
		return visibleCount;
	}
	
	/**
	 * Reports whether a select action is configured; the search text itself is not checked.
	 */
	public boolean hasSearchText() {
		return !StringUtils.isNullOrEmpty(getSelectAction());
	}
	
	/**
	 * On the main thread the release-and-report task runs on a new thread; on any other thread it
	 * runs inline. Nothing runs when there is no page.
	 */
	public void refreshInBackground() {
		if (getPage() != null) {
			FlowForm page = getPage();
			Runnable task = new ReleaseAndReportTask(this, page);
			if (DeviceUtils.isMainThread()) {
				Thread t = new Thread(task, "ContainerIFieldList_legacy");
				t.start();
			} else {
				task.run();
			}
		}
	}
	
	protected void onFieldsReady() {
		
	}

	@Override
	protected ViewGroup createHeaderLayout() {
		// The badge is set again each time the header is rebuilt.
		ViewGroup layout = super.createHeaderLayout();
		//set badge count
		setBadgeCount(badgeCount);
		// The inline search bar appears only for an "inline" filterType, a non-hidden filter item
		// and at least one counted entry; it stacks the original header, the bar and an 8dp white
		// gap.
		if (filterField != null && !hiddenHeaderItems.contains("filter") && "inline".equals(filterType) && visibleCount > 0) {
																						
			initSearchTimer();
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.addView(layout);
			LinearLayout searchBar = buildSearchBar();
			// buildSearchBar leaves the bar inside its toolbar, so it is detached here before
			// being added to this layout.
			if(searchBar.getParent() != null)
				((ViewGroup) searchBar.getParent()).removeView(searchBar);
			
			linearLayout.addView(searchBar);
			
			View space = new View(getContext());
			space.setBackgroundColor(Color.WHITE);
			linearLayout.addView(space, ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(8, getContext()));
			
			layout = linearLayout;
			
		}
		return layout;
	}

	@Override
	public boolean hasHeader() {
		// The header is needed for the inherited reasons, for a create button (no create action,
		// create permission, item not hidden) or for a filter field whose item is not hidden.
		return super.hasHeader() || 
				(StringUtils.isNullOrEmpty(getCreateAction()) && hasPermission(2) && !hiddenHeaderItems.contains("create"))
				|| (filterField != null && !hiddenHeaderItems.contains("filter"));
	}

	@Override
	protected View createActionButtons() {
		final int itemSize = getLabelImageSize();
		final int padding = UiHelper.dpToPxInt(5, getContext());
		
		LinearLayout linearLayout = (LinearLayout) super.createActionButtons();
		if (linearLayout == null)
		{
			linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		}
		
		linearLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		
		// The filter button is added for every filterType except "none" and "inline", and only
		// when entries exist; "compact" hides the button and puts a SearchView in its place.
		if (filterField != null && !hiddenHeaderItems.contains("filter") 
				&& !"none".equals(filterType) 
				&& !"inline".equals(filterType) 
				&& visibleCount > 0) {
			boolean isCompact = !StringUtils.isNullOrEmpty(filterType) && "compact".equals(filterType);
			
			ImageView button = new ImageView(getContext());
			button.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			// The filter field's uiResourceCode picks the icon bitmap, with the default filter
			// icon as fallback.
			if(StringUtils.isNullOrEmpty(filterField.getProperty("uiResourceCode")))
				button.setImageResource(DrawableIds.icon_filter_unselected);
			else button.setImageBitmap(UiHelper.loadBitmap(filterField.getProperty("uiResourceCode"),
					this.page.getKernel()));
			
			button.setBackgroundResource(DrawableIds.selectable_view);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize, itemSize);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.rightMargin = UiHelper.dpToPxInt(4, getContext());
			linearLayout.addView(button, 0, lp);
			if (isCompact) {
				button.setVisibility(ImageView.GONE);
				initSearchTimer();
				buildSearchView(itemSize, linearLayout);
			} else
				button.setOnClickListener(new ViewClickListener(SearchableListField.this));
		}
		// All controls are inserted at index 0, so the create button added last ends up first in
		// the row.
		if (StringUtils.isNullOrEmpty(getCreateAction()) && hasPermission(2) && !hiddenHeaderItems.contains("create")) {
			ImageView button = new ImageView(getContext());
			button.setImageResource(DrawableIds.additem);
			button.setScaleType(ImageView.ScaleType.FIT_CENTER);
			button.setOnClickListener(new ClickHandler(SearchableListField.this));
			button.setBackgroundResource(DrawableIds.selectable_view);
			button.setPadding(padding, 0, 0, 0);
			linearLayout.addView(button, 0, new ViewGroup.LayoutParams(itemSize, itemSize));
		}
		
		// Returns null rather than an empty layout when no button was added.
		return linearLayout.getChildCount() == 0 ? null : linearLayout;
	}

	public void applySwipeAction() {
		submitReturn(getSwipeAction());
	}

	/**
	 * Cached and checked for visibility in the same way as getSwipeAction, using action.noEntries.
	 */
	protected String getNoEntriesAction() {
		if (StringUtils.isNullOrEmpty(noEntriesAction)) {
			noEntriesAction = getProperty("action.noEntries");
			if (!StringUtils.isNullOrEmpty(noEntriesAction)) {
				if (!page.getFlag(noEntriesAction+".visible", true)) {
					noEntriesAction = null;
				}
			}
		}
		return noEntriesAction;
	}

	protected void applyNoEntriesAction() {
		fireNamedAction(getNoEntriesAction());
	}

	/**
	 * Sets the body height right away and then starts ResizeTask on a new thread; does nothing
	 * when there is no page.
	 */
	public void resizeHeight(int height) {
		if (getPage() != null) {
			ViewGroup layout = (ViewGroup) getBodyView();
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			lp.height = height;
			layout.setLayoutParams(lp);
			Runnable run = new ResizeTask(SearchableListField.this);
			Thread d = new Thread(run, "ContainerIFieldList_legacy");
			d.start();
		}
	}

	/**
	 * A column with no order is inserted first as (code, 0); an existing order is moved first with
	 * its direction inverted, so repeated calls on the same code flip the direction.
	 */
	public void moveRuleToFront(String code) {
		Order selectedField = baseRules.getOrders().get(code);
		if (selectedField == null) {
			baseRules.getOrders().insert(0, code, 0);
		} else {
			baseRules.getOrders().remove(code);
			selectedField.invert();
			baseRules.getOrders().insert(0, selectedField);
		}
	}

	/**
	 * True as soon as any filter child holds a value whose string form is non-empty; false when
	 * there is no filter field or child list.
	 */
	protected boolean hasFilterValues() {
		if (filterField != null && filterField.getFields() != null)
		{
			for (int i = 0; i < filterField.getFields().count(); i++) {
				FormField keySelector = (FormField) filterField.getFields().get(i);
				if (keySelector.getValue() != null && !StringUtils.isNullOrEmpty("" + keySelector.getValue())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * When no icon view is passed, a throwaway ImageView is given to the positive-button task. The
	 * dialog shows the filter field's container with Search and Clear buttons, and it can be
	 * cancelled only on tablets.
	 */
	protected void showFilterDialog(View view2) {
		ImageView view;
		if (view2 != null) {
			view = (ImageView) view2;
		} else {
			view = new ImageView(getContext());
		}
		ViewGroup layout = filterField.getContainer();
		Dictionary2 buttons = new Hashtable();
		buttons.put("title", filterField.getName());
		buttons.put(DialogInterface.BUTTON_POSITIVE, new Object[] {
				translateMessage("mbpm-search-tag"), new IconUpdateTask(this, view)
		});
		buttons.put(DialogInterface.BUTTON_NEUTRAL, new Object[] {
				ResourceManager.resolveKey("Clear"), new UpdateRunnable(this)
		});
		layout.setVisibility(View.VISIBLE);
		
		if(DeviceUtils.isTablet(getContext()))
			MessageDialog.show(getContext(), layout, buttons, "filters");
		else MessageDialog.showNonCancelable(getContext(), layout, buttons, "filters");
	}

	public LinearLayout.LayoutParams createLayoutParams(FormField field) {

		LinearLayout.LayoutParams layout =
				  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
						  LinearLayout.LayoutParams.WRAP_CONTENT);
		
		return layout;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
	
	@Override
	protected void onConfigChanged(Configuration newConfig) {
		super.onConfigChanged(newConfig);
		onSetupExtra();
	}
	
	/**
	 * Returns without doing anything when there is no body view or page, or while busy. When
	 * loading is disabled, busy is set and the attach is deferred until idle; otherwise it runs
	 * straight away.
	 */
	@Override
	protected void attachPage(Consumer b1) {
		if (this.getBodyView() == null || this.getPage() == null || this.busy) {
			return;
		}
		if(!isLoadEnabled())
		{
			busy = true;
			runOnIdle(new ResultDispatchTask(SearchableListField.this, b1, this));
		}
		else
			doAttachPage(b1);

	}
	
	/**
	 * Empty data means a new entry, so the dialog opens in add mode.
	 */
	protected void showCreateDialog(Dictionary2 data, Consumer fullCallback) {
		showEditDialog(data, data.count() == 0, fullCallback);
	}
	
	protected void showEditDialog(Dictionary2 data, boolean add, Consumer fullCallback) {
		// The entry is placed in the request data as fieldsValue, so the editor's fields can read
		// it.
		Dictionary2 values = getPage().getContext().getRequestData();
		values.put("fieldsValue", data);
		FieldControl editor;
		
		// Without a configured editor, a new editor container of type layout.create is built on
		// each call, filled with copies of this list's fields and taken through create, init and
		// added.
		if (editorField == null) {
			editor = createFilterField(getStringPropertyOr("layout.create", "0000000133"));
			attachFields(fields, editor, values);
			editor.setContext(getContext());
			editor.create();
			editor.onInit();
			editor.onAdded();
		} else {
			editor = editorField;
		}
		
		FieldCollectTask callback = new FieldCollectTask(this, editor, data, fullCallback);
		Dictionary2 buttons = new Hashtable();
		buttons.put("title", getStringPropertyOr("title", getName()));
		// The positive button reads "Confirm" for existing data and "Add" otherwise; both run the
		// field-collect callback.
		buttons.put(DialogInterface.BUTTON_POSITIVE, new Object[] {
				ResourceManager.resolveKey(data.count() > 0? "Confirm":"Add"), callback
		});
		// Existing entries get a Delete button only with delete permission (8); new entries get
		// "Add & Continue" instead.
		if (!add) {
			if (hasPermission(8)) {
				buttons.put(DialogInterface.BUTTON_NEUTRAL, new Object[] {
						ResourceManager.resolveKey("Delete"), new FinishDialogTask(SearchableListField.this, data)
				});
			}
		} else {
			buttons.put(DialogInterface.BUTTON_NEUTRAL, new Object[] {
					ResourceManager.resolveKey("Add & Continue"), new RunThenCallbackTask(SearchableListField.this, callback, fullCallback)
			});
		}
		
		ScrollView aSelect = new ScrollView(getContext());
		View form = editor.getContainer();
		aSelect.addView(form);
		popupControl = MessageDialog.showWithOptions(getContext(), aSelect, buttons, "list", false);
		// Values are set after the dialog is shown: existing data is loaded, and a new entry gets
		// the editor's own fill.
		if (data.count() > 0) {
			editor.setValue(data);			
		} else {
			editor.fill();
		}
	}

	/**
	 * Each copy keeps its source's inherited flag and is added both to the container and to a
	 * local list, which is then linked on the page.
	 */
	protected void attachFields(Sequence fields, FieldControl staticFields, Dictionary2 values) {
		Sequence groupFields = new ArrayList();
		for (int i = 0; i < fields.count(); i++) {
			FormField iField = (FormField)fields.get(i);
			FieldControl field = (FieldControl)getPage().createField(iField.copyProperties(), values);
			field.setInherited(iField.isInherited());
			field.setParent(staticFields);
			staticFields.getFields().add(field);
			groupFields.add(field);
		}
		// onBeforeCreate runs only after every copied child is added and parented, and linking happens
		// after that.
		staticFields.onBeforeCreate();
		KernelChannel.linkFields(groupFields, getPage());
	}

	@Override
	public boolean validate(FormulaEvaluator evaluator) {
		// With checkselection on, an empty selection fails validation with the translated
		// "mbpm-seler" message.
		if (isSelectionRequired() && getItems().count() == 0) {
			errorMessage = translateMessage("mbpm-seler");
			return false;
		}
		return true;
	}

	/**
	 * Splits set on commas and compares trimmed tokens exactly: "optional, hidden" contains
	 * "hidden", while "hiddenX" does not. Null or empty inputs give false.
	 */
	public boolean containsToken(String set, String item) {
		if (set != null && set.length() != 0 && item != null && item.length() != 0) {
			String[] tokens = set.split(",");
			for (String token : tokens) {
				if (token.trim().equals(item)) {
					return true;
				}
			}
		}
		return false;
	}

	protected ConfigurationChangeListener createFieldBinding() {
		return new OrientationHeightListener(SearchableListField.this);
	}

	/**
	 * Sums sizeX over the column fields; in portrait, "optional" columns are left out. For sizeX 2
	 * and 3 with the second optional, portrait gives 2 and landscape gives 5.
	 */
	public float getTotalWidth() {
		float totalWidth = 0;
		for (int i = 0; i < getColumnFields().count(); i++) {
			FormField iField = (FormField) getColumnFields().get(i);
			if (isTablet() || !containsToken(iField.getProperty("listMode"), "optional")) {
				totalWidth += ValueUtils.toFloat(((iField).getProperty("sizeX")));
			}
		}
		return totalWidth;
	}

	public Sequence getColumnFields() {
		return visibleFields;
	}

	/**
	 * Starts from editingValues and then writes each field value under its codeField or id, so
	 * field values win: editing {code:7, name:"a"} with name field "b" gives {code:7, name:"b"}.
	 */
	public Dictionary2 collectValues() {
		Dictionary2 bean = new Hashtable();
		if (editingValues != null) {
			for (Enumeration e = editingValues.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				bean.put(key, editingValues.get(key));
			}
		}
		for (int i = 0; i < fields.count(); i++) {
			FormField iField = (FormField)fields.get(i);
			bean.put(iField.getStringPropertyOr("codeField", iField.getId()), iField.getValue());
		}
		return bean;
	}

	/**
	 * Updates fields in order and stops at the first invalid one, refreshing its state so the
	 * error shows.
	 */
	public boolean validateFields() {
		Sequence fieldList = getFields();
		FormulaEvaluator evaluator = page.createEvaluator();
		for (int i = 0; i < fieldList.count(); i++) {
			FormField iField = (FormField) fieldList.get(i);
			iField.update();
			if (!iField.validate(evaluator)) {
				iField.onRefreshState();
				return false;
			}
		}
		return true;
	}

	public void onSaved() {
	}

	/**
	 * Resets paging, refills each filter child and converts this field; the conversion happens
	 * only when a filter field exists.
	 */
	protected void reloadFilter() {
		reset();
		if (filterField != null) {
			for (int i = 0; i < filterField.getFields().count(); i++) {
				((FormField)filterField.getFields().get(i)).fill();
			}
			getPage().convert(this.getId());
		}
	}
	
	/**
	 * True only in landscape orientation, whatever the device is.
	 */
	public boolean isTablet() {
		return DeviceUtils.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * Each listener receives the value under the key "<id>_selectedItems".
	 */
	protected void notifySelected(Object value) {
		if (listeners != null) {
			for (int i = 0; i < listeners.count(); i++) {
				((FormField) listeners.get(i)).onFieldChanged(getId() + "_selectedItems", value);
			}
		}
	}

	/**
	 * Returns the first field whose id or codeField equals fieldId; a null fieldId gives null.
	 */
	protected FieldControl findFieldByCode(String fieldId, Sequence fields) {
		if (fieldId != null) {
			for (Enumeration e = fields.elements(); e.hasMoreElements();) {
				FieldControl iField = (FieldControl) e.nextElement();
				if (iField.getId().equals(fieldId)) {
					return iField;
				}
				String ent = iField.getProperty("codeField");
				if (ent != null && ent.equals(fieldId)) {
					return iField;
				}
			}
		}
		return null;
	}

	@Override
	public void setFilter(QueryRules rules) {
		this.baseRules = rules;
	}

	/**
	 * Single-select starts a new list on every call, so only the latest item stays selected and
	 * the same item is never deselected. Multi-select toggles, and "selectItem" is sent only when
	 * an item is added.
	 */
	public void selectItem(Dictionary2 data) {
		if(!multiSelect || selectedItems == null)
			selectedItems = new ArrayList();
		if(!selectedItems.contains(data)) {
			selectedItems.add(data);
			notifyEvent("selectItem", data);
		}
		else if(multiSelect) {
			deselectItem(data);
		}
	}

	@Override
	public void onEvent(String type, Dictionary2 value) {
		// Only events whose op is "resize" are handled; all others are ignored.
		if ("resize".equals(value.get("op"))) {
			resizeToFit();
		}
	}

	protected void showNewDialog(Consumer fullCallback) {
		showEditDialog(new Hashtable(), true, fullCallback);
	}

	protected void deselectItem(Dictionary2 data) {
		if(selectedItems == null)
			selectedItems = new ArrayList();
		this.selectedItems.remove(data);
	}
	
	@Override
	public void onDataChange(String rule, Dictionary2 data) {
		super.onDataChange(rule, data);
		// A string value overrides the select action only when it names a flow that the flow model
		// can find; otherwise the configured select action fires.
		if (notifyIfMatch("doSelectAction", data, rule)) {
			String selectAction = getSelectAction();
			String key = selectAction;
			if (data.get("value") != null && data.get("value") instanceof String) {
				key  = (String) data.get("value");
				if (getPage().getContext().getFlowModel().findFlow(key, getPage().getContext().getSink()) == null) {
					key = selectAction;
				}
			}
			fireNamedAction(key);
		}
		if (notifyIfMatch("doCreateAction", data, rule)) {
			// A dictionary value supplies the initial entry data; any other value gives an empty
			// entry, which opens the dialog in add mode.
			Dictionary2 join = ((data.get("value") instanceof Dictionary2)? (Dictionary2)data.get("value"): new Hashtable());
			if (StringUtils.isNullOrEmpty(getCreateAction())) {
				showCreateDialog(join, new ResultCallback(SearchableListField.this));
			} else {
				fireCreateAction();
			}
		}
		if (notifyIfMatch("refresh", data, rule)) {
			refreshInBackground();
		}
	}
	
	public void saveEdits(boolean update) {
		// Nothing is written when any field fails validation.
		if (validateFields() ) {
			FlowForm page = this.getPage();
			if (editingValues == null) {
				page.setValue("MORECallAction" , "create");
			} else {
				page.setValue("MORECallAction" , "update");
			}
			// Action, arguments and this field's id are written as page values before the
			// background refresh that sends them.
			page.setValue("MORECallArguments", collectValues());
			page.setValue("MORECallCode", this.getId());
			refreshInBackground();
			// An update keeps the dialog's entry, replaced by resolveCurrent when that returns
			// one; otherwise the edit state is cleared and onSaved runs.
			if (update) {
				if (editingValues != null && resolveCurrent(editingValues) != null) {
					editingValues = resolveCurrent(editingValues);
				}
			} else {
				editingValues = null;
				onSaved();
			}
		}
	}

	@Override
	public void setPage(int level) {
		this.page2 = level;
	}

	@Override
	public void fill() {
		// On back navigation, the queues and, when there is no select action, the selection are
		// restored from globals keyed by this field's id before the inherited fill.
		if (page.getContext().isBackNavigation) {
			this.createQueue = (HashList)getGlobalOr(this.id + "create", new HashList());
			this.updateQueue = (HashList)getGlobalOr(this.id + "update", new HashList());
			this.deleteQueue = (HashList)getGlobalOr(this.id + "delete", new HashList());
			if (StringUtils.isNullOrEmpty(getSelectAction())) {
				selectedItems = (Sequence)getGlobalOr(this.id + "selectedItems", new ArrayList());
			}
		}
		super.fill();
		onFieldsReady();
	}
	
	/**
	 * An explicit maxHeight is reduced by the adapter view's top offset. With heightFromView,
	 * height runs from the list's screen top to the screen bottom: top 400 on a 1920px screen
	 * gives 1520. A list above the screen gives 0.
	 */
	public int getMaxHeight() {
		int height;
		if (getPage() == null) {
			height = 0;
		} else {
			if (maxHeight > 0) {
				height = maxHeight - getAdapterView().getTop();
			} else if (heightFromView) {
				Point dm = DeviceUtils.getScreenSizePx(getContext());
				View listView = getAdapterView();
				if (listView == null) {
					listView = (View) getBodyView();
				}
				int[] loc = new int[2];
				listView.getLocationOnScreen(loc);
				if (loc[1] < 0) {
					return 0;
				}
				height = dm.y - loc[1];
			} else {
				height = 0;
			}
			// Non-positive results become 0; positive ones lose 10dp when subtractPadding is true.
			if (height <= 0) {
				height = 0;
			} else {
				if (subtractPadding) {
					height = height - UiHelper.dpToPxInt(10, getContext());
				}
			}
		}
		return height;
	}
	
	public int getMinHeight() {
		return 0;
	}

	/**
	 * Stores the count that gates the filter controls and mirrors it on the badge.
	 */
	@Override
	public void setTotalCount(int mode) {
		this.visibleCount = mode;
		setBadgeCount(mode);
	}
	
	@Override
	protected void setBadgeCount(int count) {
		// Listeners hear "collectionChanged" before the inherited badge update.
		notifyEvent("collectionChanged", count);
		super.setBadgeCount(count);
	}
	
	// permissions[0..3] hold create, read, update and delete respectively
	public boolean hasPermission(int mask) {
		int allow = 0;
		for(int i=0; i < permissions.length; ++i) {
			if(permissions[i]) {
				switch (i) {
					case 0 : {allow |= 2; break;}
					case 1 : {allow |= 1; break;}
					case 2 : {allow |= 4; break;}
					case 3 : {allow |= 8; break;}
					default : {break;}
				}
			}
		}
		// Rebuilds the 1/2/4/8 mask from the flags and tests for any overlap, so a combined mask
		// such as 6 passes when either create or update is allowed.
		return (allow & mask) > 0;
	}
	
	/**
	 * Read is implied by update or delete: mask 12 gives read, update and delete, and
	 * hasPermission(1) is then true.
	 */
	public void setPermissions(int mask) {
		permissions[0] = (mask & 2) > 0;
		permissions[1] = (mask & 1) > 0 || (mask & 4) > 0 || (mask & 8) > 0;
		permissions[2] = (mask & 4) > 0;
		permissions[3] = (mask & 8) > 0;
	}

	@Override
	public final void invalidate() {
		// Uses the same guards as attachPage, so nothing is posted while loading is deferred.
		if (getBodyView() == null || getPage() == null || busy) {
			return;
		}
		postLater(new FillTask(SearchableListField.this));
	}

	@Override
	public boolean isScrollable() {
		return false;
	}
	
	/**
	 * The page is told about the entry change first and then converts this field.
	 */
	protected void sendAction(String action, Dictionary2 data) {
		FlowForm page = getPage();
		page.onEntryChanged(this.getId(), action, data);
		getPage().convert(this.getId());
	}
	
	/**
	 * Creates a bare field of the given type with a fixed label style and empty GUI state;
	 * showEditDialog uses it to build the editor container.
	 */
	protected FieldControl createFilterField(String typeKey) {
		Dictionary2 flowModel = new Hashtable();
		flowModel.put("type", typeKey);
		flowModel.put("labelStyleType", "0000000151");
		Dictionary2 guiState = new Hashtable();
		return (FieldControl) getPage().createField(flowModel, guiState);
	}

	/**
	 * An export made a document from this list; its code goes to the page as the
	 * "exported" event.
	 */
	@Override
	public void onExported(String code) {
		notifyEvent("exported", code);
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}


	public void setElementsPerPage(int elementsPerPage) {
		this.elementsPerPage = elementsPerPage;
	}
}
