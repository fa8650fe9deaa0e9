package com.pelrizo.more.channel.javaandroid.fields;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.ObjectQueue;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.events.ChannelEventHandler;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.field.EntityChannel;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.LayoutResourceIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldView;
import com.pelrizo.more.channel.javaandroid.fields.controls.AutoFitTextView;
import com.pelrizo.more.channel.javaandroid.fields.controls.ClickableField;
import com.pelrizo.more.channel.javaandroid.fields.legacy.ItemIndexListener;
import com.pelrizo.more.channel.javaandroid.presentation.PresentationHolder;
import com.pelrizo.more.channel.javaandroid.presentation.control.MessageDialog;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.rules.ColumnRule;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.Filter;
import com.pelrizo.more.util.java.rules.FilterList;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Enumeration;

/**
 * Class representing a reference field.
 */
@SuppressLint({ "RtlHardcoded", "DefaultLocale" })
public class RefField extends FieldControl implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener,
		ChannelEventHandler, ItemIndexListener {
	static final Logger log = new Logger();
	protected QueryRules ruleList;
	protected FilterList filterList;
	protected ColumnRule activeRule;
	protected ArrayList childFields;
	protected Hashtable ruleMap;
	protected Hashtable valueMap;
	protected EntityChannel dataSource;
	KernelChannel lastAction;
	protected String refEntity;
	protected boolean allowEmptyRef;
	protected boolean restrictedValues;
	protected Runnable callback;
	protected Sequence choices;
	protected SearchView searchView;
	protected EditText searchEdit;
	protected Runnable searchRunnable;
	protected Sequence customData;
	protected MessageDialog popup;
	protected ListView listView;
	protected String currentEntity;
	protected String upgradeEntity;

	protected boolean firstColumnMatch;
	protected boolean assumeValue;
	protected boolean pressed;
	protected boolean multiSelect;
	/** Whether the user picked or cleared the value since it was last applied. */
	boolean changed;
	/** Whether the popup list scrolls fast (fastScroll property). */
	protected boolean fastScroll;
	protected boolean showTitle;
	protected boolean searchEnabled;
	protected String searchProcess;
	String[] columnNames;
	protected String[] columnLabels;
	protected String[] columnTypes;
	protected String[] columnWidths;
	protected String[] resultFields;
	protected String searchKey;
	protected int searchColumnIndex = -1;
	protected String key;
	protected String text;
	protected final ArrayList listeners2 = new ArrayList();

	protected boolean suppressSearch = false;
	private String searchText = "";
	/**
	 * Default constructor.
	 */
	public RefField() {
		multiSelect = false;
		// Created once so that removeCallbacks in onQueryTextChange can cancel the same posted
		// runnable.
		searchRunnable = new RefreshTask2(this);
	}

	/**
	 * Event handler for upgrade mode selector.
	 */
	final void switchEntity() {
		// currentEntity must be set (onBeforeCreate does it). Each call toggles between refEntity and
		// upgradeEntity and reruns the search with the current box text.
		if (!currentEntity.equals(refEntity)) {
			currentEntity = refEntity;
		} else {
			currentEntity = upgradeEntity;
		}
		updateSearch();
	}

	/**
	 * Filters a list based on a particular key.
	 * 
	 * @param items
	 *            The original list of items.
	 * @param value
	 *            The value used to filter the items.
	 * @return A sequence containing the filtered items.
	 */
	private Sequence filterByKey(Sequence items, Object value) {
		Sequence list = new ArrayList();
		if (items == null) {
			items = new ArrayList();
		}
		for (int n = 0; n < items.count(); n++) {
			Dictionary2 des = (Dictionary2) items.get(n);
			if ((des.get(key) == null && value == null)
					|| (des.get(key) != null && des.get(key).equals(des))
					|| (value != null && value.equals(des.get(key)))) {
				list.add(des);
			}
		}
		return list;
	}

	/**
	 * Sets a superclass value.
	 * 
	 * @param value
	 *            The value to set.
	 */
	final void setSuperValue(Object value) {
		super.setValue(value);
	}

	/**
	 * Finds items by value.
	 * 
	 * @param entity
	 *            The entity to search in.
	 * @param value
	 *            The value to search for.
	 * @return A sequence of matching items.
	 */
	public Sequence findByValue(String entity, Object value) {
		return searchByValue(entity, 1, value);
	}

	/**
	 * Runs a display update task on the main thread.
	 * 
	 * @param entity
	 *            The text to show.
	 * @param visible
	 *            Whether the field is editable.
	 */
	protected void updateListAsync(String entity, boolean visible) {
		// No body view yet, so there is nothing to update.
		if (context == null) {
			return;
		}
		Runnable updateList = new TextUpdater(this, entity, visible);
		// On the main thread the update runs at once; from other threads it is queued with
		// runLater.
		if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
			updateList.run();
		} else {
			runLater(updateList);
		}
	}

	/**
	 * Handles a result; does nothing in this field.
	 * 
	 * @param result
	 *            The dictionary containing the result data.
	 */
	public void onResult(Dictionary2 result) {
	}

	/**
	 * Gets the key value from an item.
	 * 
	 * @param item
	 *            The item to get the key value from.
	 * @return The key value.
	 */
	protected Object getKeyValue(Dictionary2 item) {
		String keyAttribute = key;
		// When browsing the upgrade entity through the data source, the item is keyed by that
		// entity's related key instead of key.
		if (customData == null && !currentEntity.equals(refEntity)
				&& StringUtils.isNullOrEmpty(searchProcess)) {
			keyAttribute = dataSource.getRelatedKey(currentEntity);
		}
		return item.get(keyAttribute);
	}

	/**
	 * Formats the result from an item.
	 * 
	 * @param item
	 *            The item to format.
	 * @return The formatted result.
	 */
	protected String formatResult(Dictionary2 item) {
		StringBuilder builder = new StringBuilder();
		if ((item != null) && (item.count() > 0)) {
			// Result fields are joined with one space, and a missing field counts as empty. With
			// fields "code;name" and only code "A1", the result is "A1 ". A null or empty item
			// gives "".
			for (int i = 0; i < resultFields.length; i++) {
				String val = (String) item.get(resultFields[i]);
				if (i > 0) {
					builder.append(" ");
				}
				builder.append(val == null ? "" : val);
			}
		}
		return builder.toString();
	}

	/**
	 * Applies virtual values to form fields.
	 * 
	 * @param source
	 *            The dictionary containing the values.
	 */
	protected void applyVirtualValues(Dictionary2 source) {
		if (this.listeners2 == null)
			return;
		for (int i = 0; i < this.listeners2.size(); i++) {
			FormField row = (FormField) this.listeners2.get(i);
			// With no source, editable virtual fields keep their values and read-only ones are
			// cleared to null.
			if ((row.isEditable()) && (source == null))
				continue;
			String reftype = row.getProperty("refType");
			String refValue = row.getProperty("refValue");
			Object virtualValue = null;
			String attr = row.getProperty("virtualAttribute");
			if (source != null) {
				virtualValue = source.get(attr);
			}

			if (("0000000148".equals(reftype)) && (refValue != null)
					&& (refValue.length() > 0) && (!this.allowEmptyRef))
				continue;
			// setValue runs only when the value actually differs.
			if (StringUtils.areEqual(virtualValue, row.getValue())) {
				continue;
			}
			row.setValue(virtualValue);
		}
	}

	/**
	 * Detaches the field from its parent.
	 */
	@Override
	public void detach() {
		super.detach();
		// References to the data source and the last action are dropped once the field is
		// detached.
		dataSource = null;
		lastAction = null;
	}

	/**
	 * Gets the label of the field.
	 */
	@Override
	public String getLabel() {
		return resolveKey("0000000072");
	}

	/**
	 * Creates the body of the field.
	 * 
	 * @return The created view.
	 */
	@Override
	protected Object createBody() {
		TextView editText;
		if (isEditable()) {
			editText = new ClickableField(getContext(), this.textColor);
		} else {
			editText = new AutoFitTextView(getContext());
		}

		editText.setGravity(getAlignmentAttribute("textAlign",
				getAlignmentAttribute("textAlignment", 0x1 | 0x2)));

		// In placeholder label style, the display name becomes the hint. Its default colour is the
		// text colour at alpha 130 of 255, so black text gives argb(130, 0, 0, 0).
		if (getLabelStyle() == 6) {
			editText.setHint((String) getDisplayName());
			editText.setHintTextColor(getColorAttribute(
					"placeholderColor",
					getColorAttribute("placeholderTextColor", Color.argb(130, Color
							.red(textColor), Color.green(textColor), Color
							.blue(textColor)))));
		}
		return editText;
	}

	/**
	 * Called when the field is initialized.
	 */
	@Override
	public void onInit() {
		super.onInit();
		if (context instanceof ClickableField) {
			ClickableField field = (ClickableField) (context);
			field.bind(new ValueChangedListener(this), this);
			((FieldView) container).setHasContextMenu(true);
			field.setCompoundDrawablePadding(UiHelper.dpToPxInt(5.0F, getContext()));
			field.setTextColor(textColor);
			field.setTextSize(fontSize);

		} else if (context instanceof TextView) {
			TextView tv = (TextView) context;

			// Sizes of 75 and above always wrap with at least three lines. Smaller sizes wrap only
			// when "wrap" is set.
			if (getSize() >= 75) {
				tv.setSingleLine(false);
				tv.setMinLines(3);
			} else {
				tv.setSingleLine(!ValueUtils.toBoolean(getRawProperty("wrap")));
			}

			tv.setTextColor(getColorAttribute("color", getColorAttribute("textColor", Color.BLACK)));
			if ("bold".equals(getStyleOr("fontWeight", ""))) {
				tv.setTypeface(null, Typeface.BOLD);

			}
			if (ValueUtils.toBoolean(getRawProperty("underline"))) {
				tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG
						| Paint.ANTI_ALIAS_FLAG);
			}

			((View) container).setBackgroundColor(getColorAttribute("backgroundColor",
					Color.TRANSPARENT));

			// A read-only field with an action becomes clickable. It shows an arrow unless
			// action.indicator is false.
			if (!StringUtils.isNullOrEmpty(getAction())) {
				tv.setOnClickListener(new ActionClickListener2(this));
				tv.setClickable(true);
				tv.setEnabled(true);
				if (ValueUtils
						.toBoolean(resolveField("action.indicator", true)))
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							DrawableIds.arrow_dark, 0);
			}

			tv.setTextColor(textColor);
			tv.setTextSize(fontSize);
			tv.invalidate();

		}
	}

	/**
	 * Called after the field is created.
	 */
	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();
		if (refEntity == null)
			refEntity = getProperty("refEntity");

		upgradeEntity = getProperty("upgradeEntity");
		currentEntity = refEntity;

		if (key == null)
			key = getRefAttribute();

		dataSource = (EntityChannel) page.getProfilerFor(getId());
		showTitle = ValueUtils
				.toBoolean(getPropertyOr("showTitle", Boolean.TRUE));
		searchProcess = getProperty("searchProcess");

		multiSelect = ValueUtils.toBoolean(getRawProperty("multiplesel"));
		fastScroll = ValueUtils.toBoolean(resolveField("fastScroll", false));
		// Multi-selection matches the value as a list, so the default filter rule becomes "in".
		if (multiSelect) {
			defaultFilterRule = "in";
		}

		resultFields = StringUtils.split(
				getStringPropertyOr("resultTextFields", "name"),
				';');
		// The search key defaults to the first result field.
		searchKey = getStringPropertyOr("searchKey", resultFields[0]);

		// Counts consecutive col.N properties and stops at the first gap. With col.0, col.1 and
		// col.3, only two columns are used. The count is at least 1, so the column arrays are
		// never empty.
		int i = 0;
		for (; getProperty("col." + i) != null; i++) {
		}

		if (i == 0) {
			i = 1;
		}

		setColumnNames(new String[i]);
		columnLabels = new String[i];
		columnTypes = new String[i];
		columnWidths = new String[i];

		for (i = 0; getProperty("col." + i) != null; i++) {
			getColumnNames()[i] = getProperty("col." + i);
			columnLabels[i] = getProperty("name." + i);
			columnTypes[i] = getStringPropertyOr("coltype." + i,
					"0000000068");
			columnWidths[i] = getProperty("colwidth." + i);
		}

		// With no configured columns, the single column shows the first result field.
		if (i == 0) {
			getColumnNames()[0] = resultFields[0];
			columnTypes[0] = "0000000068";
		}

		// searchColumnIndex ends at the last column whose name equals searchKey, or stays -1 when
		// none matches.
		for (i = 0; i < columnTypes.length; i++) {
			if (this.getColumnNames()[i].equals(searchKey)) {
				this.searchColumnIndex = i;
			}
		}

		this.searchEnabled = getBoolean(this.id + "search", true);
		this.restrictedValues = ValueUtils.toBoolean(getPropertyOr(
				"restrictedValues", "true"), true);

		this.assumeValue = getBoolean(this.id + "assumeValue", false);
		this.ruleMap = new Hashtable();
		this.valueMap = new Hashtable();
		this.childFields = new ArrayList();

		if ((!StringUtils.isNullOrEmpty(this.upgradeEntity))
				&& (this.choices == null)) {
			this.choices = new ArrayList(new Object[] {
					translateMessage("All"),
					translateMessage("Specific") });
		}

		// The key rule starts inactive; only filterForValue switches it on.
		this.activeRule = new ColumnRule(
				this.key,
				ComparisonType.EQUALS, null);
		this.activeRule.setInactive();
		// ruleList must already exist here; initFromProperties builds it, so initFromProperties has to run before onBeforeCreate.
		this.ruleList.add(this.activeRule);
		this.filterList = new FilterList(1);

		// Each result field gets exactly one filter rule, thanks to the break below. The rule is
		// EQUALS when the matching column has type "0000000081", and CONTAINS otherwise. A field
		// that matches no column gets CONTAINS when the loop reaches the last column. For example,
		// with result fields "code;name" and the single column "name", code falls through to
		// CONTAINS.
		if (this.searchEnabled) {
			for (i = 0; i < this.resultFields.length; i++) {
				for (int j = 0; j < this.getColumnNames().length; j++) {
					if (!this.getColumnNames()[j].equals(this.resultFields[i])) {
						if (j != this.getColumnNames().length - 1)
							continue;
						this.filterList.add(new ColumnRule(
								this.resultFields[i],
								ComparisonType.CONTAINS, ""));
					} else if ("0000000081"
							.equals(this.columnTypes[j])) {
						this.filterList.add(new ColumnRule(
								this.resultFields[i],
								ComparisonType.EQUALS, ""));
					} else {
						this.filterList.add(new ColumnRule(
								this.resultFields[i],
								ComparisonType.CONTAINS, ""));
					}
					break;
				}
			}
		}

		// The text filters stay off until setFilterText receives non-empty text.
		this.filterList.setInactive();
		this.ruleList.add(this.filterList);

		Object rawData = getRawProperty("customData");

		if (rawData != null) {
			if ((rawData instanceof ArrayList)) {
				this.customData = ((Sequence) rawData);
			} else {
				// entries are separated by '|', code and name by ';'
				Sequence list = new ArrayList();
				String[] data = ((String) rawData).split("\\|");
				for (String entry : data) {
					String[] item = entry.split(";");
					if (item.length > 0) {
						Dictionary2 des = new Hashtable();
						des.put("code", item[0]);
						if (item.length > 1) {
							des.put("name", item[1]);
						} else {
							des.put("name", item[0]);
						}
						list.add(des);
					}
				}
				this.customData = list;
			}
		}

		if (this.ruleList.getFilters().getCount() > 0) {
			this.firstColumnMatch = this.ruleList.getFilters().get(0).getAttribute()
					.equals(this.resultFields[0]);
		}
	}

	/**
	 * Loads the current list of items.
	 * 
	 * @return The current list of items.
	 */
	public Sequence loadCurrentList() {
		return findByValue(this.currentEntity, this.searchText);
	}

	/**
	 * Gets the type key for the field.
	 * 
	 * @return The type key.
	 */
	@Override
	protected String getTypeKey() {
		return "ref";
	}

	/**
	 * Gets the select action for the field.
	 * 
	 * @return The select action.
	 */
	@Override
	public String getSelectAction() {
		String action = super.getSelectAction();
		if (StringUtils.isNullOrEmpty(action)) {
			action = this.getProperty("activationFlow");
		}
		return action;
	}

	/**
	 * Fires the create action for the field.
	 */
	@Override
	public void fireCreateAction() {
		if (StringUtils.isNullOrEmpty(this.getCreateAction()) || this.getPage() == null) {
			return;
		}

		// ignore repeated triggers within one second
		synchronized (this.lastActionTime) {
			Long currentTime = DateTime.utcNow().totalMilliseconds();
			// Any call within 1000 ms of the previous one is dropped, and that call still moves
			// the window forward. Taps at 0, 800 and 1600 ms therefore run only the first one.
			// Math.abs also drops calls when the clock has gone backwards by less than a second.
			if (Math.abs(currentTime - this.lastActionTime) < 1000) {
				this.lastActionTime = currentTime;
				return;
			}

			this.lastActionTime = currentTime;
		}

		KernelChannel parentKernel = this.page.getContext();
		MainKernel rootKernel = parentKernel.getChannel();

		String layoutType = this.getStringPropertyOr("action.layout", "modal");
		KernelChannel kernel = rootKernel.createForm(layoutType, new CreateItemCallback(this,
				parentKernel), parentKernel);

		rootKernel.registerChannel(this.getCreateAction(), kernel);
	}

	/**
	 * Gets the current entity.
	 */
	public String getCurrentEntity() {
		return currentEntity;
	}

	/**
	 * Gets the rules for the field.
	 */
	@Override
	public QueryRules getRules() {
		return ruleList;
	}

	public String getRefAttribute() {
		return this.getStringPropertyOr("refAttribute", "code");
	}

	/**
	 * Gets the data source for the field.
	 */
	public EntityChannel getDataSource() {
		return dataSource;
	}

	/**
	 * Method to check if the field has a value.
	 * 
	 * @return true if the field has a value, otherwise false.
	 */
	public boolean hasValue() {
		return this.getValue() != null;
	}

	/**
	 * Gets the rules for the field.
	 */
	protected QueryRules getRuleList() {
		return ruleList;
	}

	/**
	 * Restarts the search with the text of the search box.
	 */
	protected void updateSearch() {
		startSearch((searchEdit != null) ? searchEdit.getText().toString() : "");
	}

	/**
	 * Build a pop up window
	 */
	public void buildPopup() {
		try {
			if (this.isEditable()) {
				LinearLayout layout = new LinearLayout(this.getContext());
				layout.setOrientation(LinearLayout.VERTICAL);
				// The list and search box are built once and reused by later popups.
				if (this.listView == null) {
					if (ValueUtils.toBoolean(resolveField("showSearch", "true"))) {
						this.searchEdit = new ChangeAwareEditText(this, this.getContext());
						if (searchEdit.getBackground() != null) {
							searchEdit
									.getBackground()
									.setColorFilter(
											ColorUtils.parseColor("#CCCCCC"),
											android.graphics.PorterDuff.Mode.SRC_ATOP);
						}
						// The search box starts hidden (View.GONE).
						this.searchEdit.setVisibility(View.GONE);
					}
					this.listView = new ListView(this.getContext());
					this.listView.setFastScrollEnabled(fastScroll);
					this.listView
							.getViewTreeObserver()
							.addOnPreDrawListener(
									new FastScrollPreDrawListener(this));
					this.listView.setDivider(this.getContext().getResources()
							.getDrawable(android.R.drawable.divider_horizontal_bright));
					int resource = (this.columnNames.length > 1) ? LayoutResourceIds.ref_item_list_2
							: LayoutResourceIds.ref_item_list;
					this.listView
							.setAdapter(new ListItemAdapter(
									this,
									this.getContext(),
									resource,
									android.R.id.text1,
									new java.util.ArrayList<>(), new ArrayList()));
					this.listView
							.setOnItemClickListener(new ItemClickListener3(this));
				}
				if (this.searchEdit != null) {
					// An Android view can have only one parent. The reused views are removed from
					// the previous popup layout before being added to the new one.
					if (this.searchEdit.getParent() != null) {
						((ViewGroup) this.searchEdit.getParent())
								.removeView(this.searchEdit);
					}
					layout.addView(this.searchEdit);
				}
				if (this.listView.getParent() != null) {
					((ViewGroup) this.listView.getParent())
							.removeView(this.listView);
				}
				layout.addView(this.listView);
				Dictionary2 map = new Hashtable();
				if (this.showTitle) {
					map.put("title", this.getStringPropertyOr("title", this.getName()));
				}

				if (this.multiSelect) {
					map.put(-1, new Object[] {
							ResourceManager.resolveKey("Confirm"),
							new SelectItemRunnable(this) });
				} else {
					if ((!this.isRequired())
							&& (StringUtils.isNullOrEmpty(this.getAction()))) {
						map.put(-3,
								new Object[] {
										ResourceManager.resolveKey("Clear"),
										new ClearValueRunnable(this) });
					}
					if (!StringUtils.isNullOrEmpty(this.getCreateAction())) {
						map.put(-1,
								new Object[] {
										ResourceManager.resolveKey("Add"),
										new DialogDismissTask(this) });
					}
				}
				if (((this.upgradeEntity != null) && (this.refEntity != null))
						&& (!this.upgradeEntity.equals(this.refEntity))) {
					// This uses key -3 as Clear does, so when both apply, the entity switch button
					// replaces Clear.
					map.put(-3, new Object[] {
							ResourceManager.resolveKey(this.currentEntity
									.equals(this.upgradeEntity) ? "All"
									: "Specific"),
							new UpdateButtonLabelTask(this) });
				}

				this.popup = MessageDialog.showNonCancelable(this.getContext(),
						layout, map, "ref");

				// Loading starts only after the dialog is shown.
				this.updateSearch();
			}
		} catch (Exception e) {
			Logger.error(log, "Ref listButton error", e);
		}
	}

	@Override
	protected void updateEnabledState() {
		super.updateEnabledState();
		if (context instanceof ClickableField) {
			ClickableField field = (ClickableField) (context);
			// The click target is enabled only when the field is both editable and enabled.
			if (isEditable() && getEnabled()) {
				field.enable();
			} else {
				field.disable();
			}
		}
	}

	/**
	 * Method to get keys from the ruleMap.
	 * 
	 * @return An array of keys.
	 */
	public String[] getKeys() {
		String[] keys = new String[this.ruleMap.size()];
		int i = 0;
		Enumeration enumeration = this.ruleMap.keys();
		while (enumeration.hasMoreElements()) {
			keys[i] = ((String) enumeration.nextElement());
			i++;
		}
		return keys;
	}

	/**
	 * Method to notify children fields of changes in the ref field.
	 */
	public void notifyChildren() {
		if (this.childFields == null)
			return;
		for (int i = 0; i < this.childFields.size(); i++) {
			final RefField refField = (RefField) this.childFields.get(i);
			// Pushes this field's value into the child's rule bound to this field's id. Only
			// children that already hold a value get a ClearMissingValueTask.
			refField.setRuleValue(getValue(), getId());
			if (refField.getValue() != null)
				runOnIdle(new ClearMissingValueTask(this, refField));
		}
	}

	/**
	 * Method to synchronize rules with corresponding fields. This method
	 * iterates through all keys in the ruleMap and gets corresponding fields.
	 * If the field is not null, it gets the column rule and checks if the
	 * field's value is null. If the value is null, it sets the column rule to
	 * inactive. Otherwise, it sets the column rule value to the field's value.
	 */
	public void syncRules() {
		Enumeration enumeration = this.ruleMap.keys();
		while (enumeration.hasMoreElements()) {
			String ruleKey = (String) enumeration.nextElement();
			FormField formField = (FormField) this.valueMap
					.get(ruleKey);
			if (formField == null) {
				continue;
			}
			ColumnRule columnRule = (ColumnRule) this.ruleMap
					.get(ruleKey);
			if (formField.getValue() == null) {
				columnRule.setInactive();
			} else {
				columnRule.setValue(formField.getValue());
			}
		}
	}

	protected void resetSearch() {
		// Whitespace-only text is normalised to "".
		if ((this.searchText == null)
				|| (this.searchText.trim().length() == 0)) {
			this.searchText = "";
		}
		startSearch(this.searchText);
	}

	/**
	 * Method to return column names.
	 * 
	 * @return The column names.
	 */
	public String[] getColumnNames() {
		return this.columnNames;
	}

	/**
	 * Helper method to find a view in a ViewGroup recursively by id.
	 * 
	 * @param group
	 *            The ViewGroup to search in.
	 * @param viewId
	 *            The id of the view to find.
	 * @return The found view or null if not found.
	 */
	protected View findViewRecursive(ViewGroup group, int viewId) {
		View view = group.findViewById(viewId);
		if ((view == null)
				&& (group.getChildCount() != 0)) {
			for (int i = 0; i < group.getChildCount(); i++) {
				if ((group.getChildAt(i) instanceof ViewGroup)) {
					view = findViewRecursive(
							(ViewGroup) group.getChildAt(i), viewId);
					if (view != null)
						break;
				}
			}
		}
		return view;
	}

	/**
	 * Search method
	 * 
	 * @param entity
	 *            The entity to search in.
	 * @param page
	 *            The page number.
	 * @param pageSize
	 *            The page size; no paging when not positive.
	 * @param rules
	 *            The rules to apply.
	 * @param textField
	 *            The search text.
	 * @return Sequence
	 */
	public Sequence search(String entity, int page, int pageSize,
			QueryRules rules, Object textField) {
		Sequence list;
		if (StringUtils.isNullOrEmpty(searchProcess)) {
			// A positive page size fetches only the first page with that many rows. Otherwise all
			// matching rows are returned.
			if (pageSize > 0) {
				list = dataSource
						.findPage(entity, 1, pageSize, rules).getRecords();
			} else {
				list = dataSource.findWhere(entity, rules);
			}
		} else {
			// With a search process, the query goes to the service with the rules written into the
			// parameters. A failed response gives an empty list.
			Dictionary2 params = new Hashtable();
			params.put("$operation", "search");
			params.put("$process", searchProcess);
			params.put("entity", entity);
			params.put("key", key);
			params.put("searchText", textField == null ? "" : textField);
			Dictionary2 oparams = rules.writeTo(params);
			ServiceResponse response = this.page.getContext().invoke(oparams);
			list = new ArrayList(0);
			if (response.isSuccess()) {
				list = response.getResults();
			}
		}
		return list;
	}

	/**
	 * Search method
	 * 
	 * @param entity
	 *            The entity to search in.
	 * @param pageSize
	 *            The page size.
	 * @param rules
	 *            The rules to apply.
	 * @param name
	 *            The search text.
	 * @return Sequence
	 */
	public Sequence searchWithRules(String entity, int pageSize,
			QueryRules rules, Object name) {
		return search(entity, 1, pageSize, rules, name);
	}

	/**
	 * Search method
	 * 
	 * @param entity
	 *            The entity to search in.
	 * @param page
	 *            The page number.
	 * @param value
	 *            The search text.
	 * @return Sequence
	 */
	public Sequence searchByValue(String entity, int page, Object value) {
		// A page size of -1 means no paging.
		return search(entity, page, -1, ruleList, value);
	}

	/**
	 * Removes the search view from its parent and starts the loading thread.
	 * 
	 * @param dialog
	 *            The dialog being shown.
	 */
	public void showFieldDialog(AlertDialog dialog) {
		if (searchView != null) {
			((ViewGroup) searchView.getParent()).removeView(searchView);
		}
		Thread thread = new ListLookupThread(this, "Field Ref", "");
		thread.start();
	}

	/**
	 * Method to set child fields.
	 * 
	 * @param fields
	 *            The child fields to set.
	 * @param table
	 *            Not used in this method.
	 */
	public void setChildFields(ArrayList fields, Hashtable table) {
		this.childFields = fields;
	}

	/**
	 * Method to initialize the component.
	 * 
	 * @param fieldProperties
	 *            A dictionary containing properties.
	 * @param attributes
	 *            A dictionary containing attributes.
	 * @param flowForm
	 *            The flow form associated with the component.
	 * @param extras
	 *            A further dictionary passed to the superclass.
	 */
	@Override
	public void initFromProperties(Dictionary2 fieldProperties,
			Dictionary2 attributes, FlowForm flowForm, Dictionary2 extras) {
		super.initFromProperties(fieldProperties, attributes, flowForm, extras);
		// Rules are built from the field properties here, before onBeforeCreate adds the key and text
		// filters.
		this.ruleList = new QueryRules(this.properties);
	}

	/**
	 * Method to bind a columnRule to a FormField.
	 * 
	 * @param columnRule
	 *            The column rule to bind.
	 * @param formField
	 *            The form field to bind to.
	 */
	@Override
	public void bind(ColumnRule columnRule, FormField formField) {
		// Rules and fields are keyed by form field id, so binding the same id again replaces both.
		this.ruleMap.put(formField.getId(), columnRule);
		this.valueMap.put(formField.getId(), formField);
	}

	/**
	 * Sets a value for the reference field.
	 * 
	 * @param value
	 *            The value to set.
	 */
	public void setValueInternal(Object value) {
		this.text = "";
		// A non-empty string or any Sequence shows "..." while updateText resolves the value and
		// posts the result. Null or an empty string clears the text and sets the superclass value
		// directly.
		if (((value != null) && (((value instanceof String)
				&& (((String) value).length() > 0) || ((value instanceof Sequence)))))) {
			this.text = "...";
			updateText(value);
			notifyChildren();
		} else {
			// Without a body view nothing is shown or stored, although text has already been
			// cleared.
			if (context == null) {
				return;
			}
			this.updateListAsync(getStringValue(), this.isEditable());
			this.setSuperValue(value);
		}
	}

	/**
	 * Updates the text of the reference field.
	 * 
	 * @param value
	 *            The value to format and set.
	 */
	protected void updateText(Object value) {
		Sequence results;
		if ((value instanceof Sequence)) {
			results = (Sequence) value;
		} else {
			results = new ArrayList();
			results.add(value);
		}
		Dictionary2 selectedItem = null;
		String display = "";
		for (int i = 0; i < results.count(); i++) {
			Dictionary2 data = resolveValue(results.get(i));
			// selectedItem ends up as the first non-null resolved item. It stays null only when
			// nothing resolved, and then val2 passes null instead of the value.
			if (selectedItem == null) {
				selectedItem = data;
			}
			if ((data != null) && (data.count() > 0)) {
				if (display.length() > 0) {
					// Resolved items are joined with " - ". "A1 Alpha" and "B2 Beta" give "A1
					// Alpha - B2 Beta". Unresolved items add nothing.
					display = display + " - ";
				}
				display = display + formatResult(data);
			}
		}
		// With showUnresolved, the raw value is shown when nothing could be resolved.
		if ((ValueUtils.toBoolean(getRawProperty("showUnresolved")))
				&& (StringUtils.isNullOrEmpty(display))) {
			display = display + value;
		}
		final Object val2 = (selectedItem != null) ? value : null;
		final String val = display;
		final Dictionary2 row = selectedItem;
		runLater(new ApplyValueTask(this, row, val2, val));
	}

	/**
	 * Resolves the value of the reference field.
	 * 
	 * @param value
	 *            The value to resolve.
	 * @return The resolved value.
	 */
	protected Dictionary2 resolveValue(Object value) {
		return this.customData != null ? findByKey(value) : this.page.lookupReference(
				this, this.currentEntity, this.key, value, true);
	}

	/**
	 * Finds an item in the custom data by key.
	 * 
	 * @param value
	 *            The value to find.
	 * @return The found item or null if not found.
	 */
	protected Dictionary2 findByKey(Object value) {
		Enumeration enumeration = this.customData.getEnumeration();
		while (enumeration.hasMoreElements()) {
			Dictionary2 map = (Dictionary2) enumeration.nextElement();
			// Every custom entry must hold the key attribute, and custom entries are built with
			// "code" and "name". Lookups therefore match only when key is "code", which is the
			// default of refAttribute.
			if (map.get(this.getKey()).equals(value)) {
				return map;
			}
		}
		return null;
	}

	/**
	 * Filters the items for a specific value.
	 * 
	 * @param value
	 *            The value to filter for.
	 * @return A sequence of filtered items.
	 */
	public Sequence filterForValue(Object value) {
		// Rules bound to other fields are synced first. The key rule is then matched exactly
		// against value, with the text filter off, so only items with that key are returned.
		syncRules();
		this.activeRule.setActive();
		this.activeRule.setValue(value);
		if (this.filterList != null) {
			this.filterList.setInactive();
		}
		// Without custom data, the whole entity is queried unpaged before filtering by key.
		return ((this.customData != null) ? filterByKey(this.customData, value)
				: filterByKey(searchWithRules(this.currentEntity, -1,
						ruleList, ""), value));
	}

	/**
	 * Converts a value to text.
	 * 
	 * @param value
	 *            The value to convert.
	 * @return The text representation of the value.
	 */
	@Override
	public String toText(Object value) {
		String text = "";
		if (value instanceof Sequence) {
			// Items of a multi-selection are joined with " - ", as in updateText.
			Sequence items = (Sequence) value;
			for (int i = 0; i < items.count(); i++) {
				String part = formatResult(resolveValue(items.get(i)));
				if (part.length() > 0) {
					text = (text.length() > 0) ? text + " - " + part : part;
				}
			}
		} else if (StringUtils.isNullOrEmpty((String) value)) {
			text = "";
		} else {
			text = formatResult(resolveValue(value));
		}
		return applyFormat(text);
	}

	/**
	 * Sets the rule list for the field.
	 * 
	 * @param rules
	 *            The rule list to set.
	 */
	protected void setRuleList(QueryRules rules) {
		this.ruleList = rules;
	}

	/**
	 * Sets the value of a rule based on its id.
	 * 
	 * @param value
	 *            The value to set for the rule.
	 * @param id
	 *            The id of the rule to set the value for.
	 */
	public void setRuleValue(Object value, String id) {
		if (ruleMap.get(id) != null) {
			((ColumnRule) ruleMap.get(id)).setValue(value);
		}
	}

	/**
	 * Gets the key attribute.
	 * 
	 * @return The key attribute.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Returns the string value of the reference field.
	 * 
	 * @return The string value.
	 */
	@Override
	public String getStringValue() {
		return applyFormat(text);
	}

	@Override
	public void onIndexChanged(int newIndex) {
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// Read-only or disabled non-virtual fields are refilled on every invalidate.
		if (((!isEditable()) || (!getEnabled())) && !isVirtual()) {
			fill();
		}
	}

	protected void startSearch(String textField) {
		Thread thread = new ListLookupThread(this, "Field Ref", textField);
		thread.start();
	}

	/* Virtual fields interface implementation */

	@Override
	public void onOpen(FormField control) {
		// Fields registered here receive values in applyVirtualValues.
		if (this.listeners2 != null)
			this.listeners2.add(control);
	}

	@Override
	public void addDependentField(FormField control) {
		// Controls registered here are cast to RefField in notifyChildren.
		this.childFields.add(control);
	}

	/* Interface implementation for the search fields */

	@Override
	public boolean onClose() {
		startSearch("");
		// Returning false leaves the SearchView's default close handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String text) {
		this.searchText = text;
		View view = (View) context;
		// Each keystroke cancels the pending search and schedules a new one 500 ms later. Typing
		// "ab" quickly runs a single search, 500 ms after the "b". This relies on searchRunnable
		// being the same instance every time.
		view.removeCallbacks(searchRunnable);
		view.postDelayed(searchRunnable, 500L);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String text) {
		return false;
	}

	public void setCallback(Runnable callback) {
		this.callback = callback;
	}

	@Override
	public void setValue(Object value) {
		if (value == null || value instanceof String
				|| value instanceof Sequence) {
			setValueInternal(value);

		} else if (StringUtils.isNullOrEmpty(searchProcess)) {
			// Resolution must happen against refEntity, so currentEntity is switched for the
			// nested setValue call and then restored. The key is read first, while currentEntity
			// may still select the related key of the upgrade entity.
			String old = currentEntity;
			Object keyValue = getKeyValue((Dictionary2) value);

			currentEntity = refEntity;
			setValue(keyValue);
			currentEntity = old;
		} else {
			// With a search process, the item is expected to carry the key attribute directly.
			setValueInternal(((Dictionary2) value).get(key));
		}
	}

	protected void setFilterText(String text) {
		int n = 0;
		// The same text goes into every text filter rule. Empty text turns the filters off, and
		// the key rule is always turned off.
		while (n < this.filterList.getCount()) {
			((ColumnRule) this.filterList.get(n)).setValue(text);
			++n;
		}
		if (StringUtils.isNullOrEmpty(text)) {
			this.filterList.setInactive();
		} else {
			this.filterList.setActive();
		}
		this.activeRule.setInactive();
		syncRules();
	}

	protected Sequence filterList(String string) {
		this.activeRule.setInactive();
		Sequence list;
		if (this.customData != null) {
			this.setFilterText(string);
			list = new ArrayList();
			Enumeration source = this.customData.getEnumeration();
			while (source.hasMoreElements()) {
				Dictionary2 row = (Dictionary2) source.nextElement();
				ObjectQueue filters = new ObjectQueue();
				filters.enqueue(this.ruleList.getFilters());
				boolean matched = true;
				// Filters are walked breadth-first, with nested FilterLists queued behind their
				// parent. Each active "code" or "name" rule overwrites matched, so the last such
				// rule decides. For example, with code "A" and name "Alpha" and both rules holding
				// "al", the code rule gives false and the name rule then gives true, so the row is
				// kept.
				while (filters.count() > 0) {
					Filter filter = (Filter) filters.dequeue();
					if (!filter.getActive()) {
						continue;
					}
					if ((filter instanceof ColumnRule)) {
						ColumnRule column = (ColumnRule) filter;
						String attName = column.getAttribute();
						// On custom data, "code" must equal the filter text exactly. "name" is a
						// case-insensitive substring test. Rules on other attributes do not change
						// matched.
						if (attName.equals("code")) {
							matched = row.get(attName)
									.equals((String) column.getValue());
						} else if (attName.equals("name")) {
							String val = ((String) row.get(attName))
									.toLowerCase();
							String filterVal = ((String) column.getValue())
									.toLowerCase();
							if (val.indexOf(filterVal) == -1) {
								matched = false;
							} else {
								matched = true;
							}
						}
					} else {
						if (!(filter instanceof FilterList)) {
							continue;
						}
						FilterList flist = (FilterList) filter;
						for (int i = 0; i < flist.getCount(); i++) {
							filters.enqueue(flist.get(i));
						}
					}
				}
				if (!matched) {
					continue;
				}
				list.add(row);
			}
		} else {
			this.setFilterText(string);
			list = this.loadCurrentList();
		}
		return list;
	}

	protected String applyFormat(String text) {
		String str = this.getProperty("format");
		// Formatting is applied only when a format is set, the text is non-empty and the field is
		// on a page.
		if (!StringUtils.isNullOrEmpty(str) && !StringUtils.isNullOrEmpty(text)
				&& this.getPage() != null) {
			text = PresentationHolder.resolve((Object) str, (Object) this.page.getKernel(),
					(Object) text, formValues);
		}
		return text;
	}

	/**
	 * Sets the column names.
	 * 
	 * @param columnNames
	 *            The array of column names.
	 */
	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	protected void fillList(Sequence input) {
		Object value;
		// With a format, the first result field of each row is rewritten in place with its
		// formatted text.
		if (this.getProperty("format") != null) {
			value = resultFields[0];
			Enumeration rows = input.elements();
			while (rows.hasMoreElements()) {
				Dictionary2 row = (Dictionary2) rows
						.nextElement();
				String str = (String) row.get(value);
				if (StringUtils.isNullOrEmpty(str))
					continue;
				row.put(value, this.applyFormat(str));
			}
		}

		value = new ArrayList();
		// The list tag holds the selected values. In single selection it is a one-item list, which
		// may contain null.
		if (!this.multiSelect) {
			((ArrayList) value).add(this.getValue());
		} else if (this.getValue() != null) {
			((ArrayList) value).addRange((Sequence) this.getValue());
		}

		if (this.listView != null) {
			this.listView.setTag(value);
		}

		postLater(new PopulateListTask(this, input));
	}
}
