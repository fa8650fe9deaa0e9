/*
 * Abstract base for a form field that shows an entity's rows as a paged list, optionally grouped,
 * with search, filtering, selection and editing in a dialog. onBeforeCreate reads the field's
 * properties into query rules, paging, permissions and the initial selection, and must run before
 * the other steps. create then builds the progress, empty and content views; subclasses supply the
 * content view through createContentView. setValue receives each loaded page, stores it in
 * pageRows, merges local edits held in three HashLists, and rebuilds or extends rows before
 * switching views. Queries come from getFilter, which copies listRules or the rules built by
 * applyFilter and evaluates formula values; requestRefresh, loadNextPage and reloadAsync start
 * reloads.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.ViewModel;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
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
import com.pelrizo.more.util.java.rules.OrderList;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Enumeration;
import java.util.List;

public abstract class AbstractListField extends SectionField implements ViewModel
	{
		/**
		 * Filter presentation read from filterType, default "modal". "inline" puts a search bar
		 * under the header, "compact" replaces the filter icon with a SearchView, and "none" hides
		 * the filter icon.
		 */
		String filterType;
		/**
		 * Once applyFilter has run, filterApplied stays set, and getFilter stops adding the filter
		 * form's own rules.
		 */
		boolean filterApplied, filterDirty;
		/**
		 * grouped is true when the rules carry a group-by. With includeEntries, each group row is
		 * followed by the rows in its "entries" sequence in the flat index used by getRow,
		 * isEntryRow and getGroupIndex.
		 */
		protected boolean includeEntries, grouped;
		private boolean selectionEnabled, keepContext;
		private String entityName;
		private String groupValue;
		/**
		 * The editor and filter forms are found among the page's top-level fields by id or
		 * codeField, and are marked inherited.
		 */
		private FieldControl editorField, filterField;
		protected ViewGroup noEntriesView;
		protected View progressView;
		private View contentView;
		/**
		 * A positive maxHeight makes getMaxHeight use it minus the content view's top; otherwise
		 * autoHeight decides.
		 */
		protected int maxHeight;
		public boolean autoHeight = false, subtractPadding = true;
		/**
		 * Flags indexed create, read, update, delete, set by setPermissions from a bit mask (1
		 * read, 2 create, 4 update, 8 delete); hasPermission rebuilds the mask from them.
		 */
		private boolean[] permissions = { false, false, false, false };
		/**
		 * groupedEntries caches the start/finish ranges from buildGroupRows until reset;
		 * visibleFields holds the child fields shown as columns.
		 */
		private Sequence groupedEntries, visibleFields;
		/**
		 * All loaded rows for pages 1 onward in page order, plus locally created rows after a
		 * rebuild.
		 */
		ArrayList rows;
		protected Sequence selectedItems;
		/**
		 * Codes of selected rows, checked by isItemSelected so that a reloaded row object still
		 * counts as selected.
		 */
		private List selectedCodes;
		/**
		 * Local edits: created rows keyed by TMP codes, updated and deleted rows keyed by their
		 * keyField value. They are exposed as getRequiredFields, getVisibleFields and
		 * getReadonlyFields, and restored from globals on back navigation.
		 */
		private HashList createdEntries, updatedEntries, deletedEntries;
		/**
		 * elementsPerPage is -1 for count or group-by queries; a cachedEntryCount of -1 means
		 * getEntryCount must count again.
		 */
		private int elementsPerPage, currentPage, totalCount, cachedEntryCount = -1;
		MessageDialog dialog;
		CountDownTimer refreshTimer;
		BackgroundLoadTask sideControl;
		/**
		 * listRules is the base query built from the field's properties. filteredRules is a copy
		 * extended by applyFilter and, once set, takes precedence in getFilter.
		 */
		private QueryRules listRules, filteredRules;
		/**
		 * Maps a page number to the rows loaded for that page; setValue fills it.
		 */
		private Dictionary2 pageRows;
		/**
		 * Computed lazily by isLoadEnabled and kept from then on.
		 */
		private Boolean preloadValue;
		private String keyField, swipeAction, noEntriesAction;
		private boolean multipleSelection, checkSelection;
		/**
		 * Set before an idle load is started in attachPage; while it is set, attachPage and
		 * invalidate do nothing.
		 */
		boolean loading;
		protected SearchView searchView;
		protected EditText searchText;

		/**
		 * Passes 500 ms for both timer arguments; it is created whenever an inline or compact
		 * search control is built.
		 */
		private void createRefreshTimer() {
			refreshTimer = new AutoRefreshTimer(this, 500L, 500L);
		}

		/**
		 * Builds a gray row holding a search icon, a debounced text box that takes the remaining
		 * width, a 1 dp divider and the advanced-search icon. The row itself is returned, not the
		 * vertical wrapper with the black underline, so it still has that wrapper as parent.
		 */
		private LinearLayout createSearchBar() {
			LinearLayout left = new LinearLayout(getContext());
			left.setOrientation(LinearLayout.VERTICAL);

			LinearLayout root = new LinearLayout(getContext());
			root.setOrientation(LinearLayout.HORIZONTAL);
			root.setBackgroundColor(Color.parseColor("#F6F6F6"));
			root.setGravity(Gravity.CENTER_VERTICAL);

			ImageView lupa = new ImageView(getContext());
			lupa.setImageResource(DrawableIds.magnifying_glass_search);
			int padd = UiHelper.dpToPxInt(10, getContext());
			lupa.setPadding(padd, 0, padd, 0);
			root.addView(lupa);

			searchText = new DebouncedEditText(this, getContext());
			searchText.setBackgroundColor(Color.TRANSPARENT);
			searchText.setHint(translateMessage("mbpm-search-tag"));
			searchText.setSingleLine(true);
			searchText.setPadding(0, 0, UiHelper.dpToPxInt(5, getContext()), 0);
			searchText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			root.addView(searchText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			View divider = new View(getContext());
			divider.setBackgroundColor(Color.WHITE);
			root.addView(divider, UiHelper.dpToPxInt(1, getContext()),
					ViewGroup.LayoutParams.MATCH_PARENT);

			ImageView advanced = new ImageView(getContext());
			advanced.setImageResource(DrawableIds.magnifying_glass_advanced);
			advanced.setPadding(padd, 0, padd, 0);
			advanced.setOnClickListener(new ImageClickListener(this, advanced));
			root.addView(advanced);

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					UiHelper.dpToPxInt(40, getContext()));
			root.setLayoutParams(lp);

			left.addView(root);

			View black = new View(getContext());
			black.setBackgroundColor(Color.BLACK);
			left.addView(black, ViewGroup.LayoutParams.MATCH_PARENT,
					UiHelper.dpToPxInt(1, getContext()));

			return root;
		}

		/**
		 * Turning the iconified default off and then on again makes the SearchView apply its
		 * collapsed state anew.
		 */
		final void resetSearchIconified() {
			searchView.setIconifiedByDefault(false);
			searchView.setIconifiedByDefault(true);
		}

		/**
		 * Clears only the filter form's direct children, then redraws it; no query is rerun here.
		 */
		final void clearFilterValues() {
			if (filterField != null) {
				for (int i = 0; i < filterField.getFields().count(); i++) {
					((FieldControl) filterField.getFields().get(i)).setValue(null);
				}
				filterField.invalidate();
			}
		}

		/**
		 * Visibility follows whether any row exists, and the load work is posted to the content
		 * view's queue so it runs after pending view work.
		 */
		private void refreshViews()
			{
				updateViewsVisibility(rows.count() > 0);
				contentView.post(new LoadRunnable(this));
			}

		/**
		 * Built once and cached until reset. Each group records the flat index of its own row as
		 * start and of its last entry as finish, both inclusive. Example: group A with 2 entries
		 * and group B with 1 give A start 0, finish 2, and B start 3, finish 4, because start
		 * moves past each entry and then one more for the group row.
		 */
		private Sequence buildGroupRows() {
			if (groupedEntries == null) {
				groupedEntries = new ArrayList();

				int index = 0;
				int start = 0;

				while (index < rows.count()) {
					Dictionary2 gr = new Hashtable();
					gr.put("start", start);

					Dictionary2 row = (Dictionary2) rows.get(index);

					Object entries = row.get("entries");
					if (entries != null && entries instanceof Sequence)
						start += ((Sequence) entries).count();

					gr.put("finish", start);

					String value = "";
					int c = 0;
					// Key columns are read from the name in group.byAlias.N when that is set, else
					// from "key.N", and joined with ", " until the row lacks the next one. A row
					// with no key gets an empty value.
					while (row.get(getStringPropertyOr("group.byAlias." + c, "key." + c)) != null)
					{
						if (c > 0)
							value += ", ";
						value += row.get(getStringPropertyOr("group.byAlias." + c, "key." + c));
						c++;
					}

					gr.put("value", value);
					groupedEntries.add(gr);

					index++;
					start++;
				}
			}
			return groupedEntries;
		}

		/**
		 * A SearchView, when present, wins over the inline text box; with neither, the result is
		 * null.
		 */
		final String getSearchText() {
			String text = null;
			if (searchView != null)
				text = searchView.getQuery().toString().trim();
			else if (searchText != null)
				text = searchText.getText().toString().trim();
			return text;
		}

		/**
		 * Builds a fresh rule set from listRules, with its current orders. Once applied, getFilter
		 * evaluates it instead of listRules plus the filter field's own rules.
		 */
		final void applyFilter() {
			// Set first, so getFilter stops adding the filter form's rules even when the search
			// text is empty and the copy below stays unfiltered.
			filterApplied = true;

			String text = getSearchText();

			filteredRules = listRules.copy();

			if (!StringUtils.isNullOrEmpty(text)) {
				FilterList group = new FilterList(1);

				// Walks the filter form depth-first. Container fields (isAlwaysValid) are expanded
				// by inserting their children at the front in their own order, so those children
				// are handled before later siblings.
				Sequence aux = new ArrayList(filterField.getFields());
				while (aux.count() > 0) {
					FormField item = (FormField) aux.get(0);
					aux.remove(item);

					String key = item.getStringPropertyOr("codeField", item.getId());

					// Nested list fields, and fields with neither a codeField nor an id, add no
					// criterion.
					if (item instanceof ViewModel || StringUtils.isNullOrEmpty(key))
						continue;

					if (item.isAlwaysValid())
					{
						for (int j = item.getFields().count() - 1; j >= 0; j--) {
							aux.insert(0, item.getFields().get(j));
						}
						continue;
					}

					Object valueObj = null;
					ComparisonType type = ComparisonType.CONTAINS;
					// A reference field is searched on the referenced entity by searchKey (default
					// "name"). The field is then compared with IN against the codes found; when
					// nothing matches, the code list is empty.
					if (item instanceof RefField) {
						RefField ref = (RefField) item;

						QueryRules fRule = new QueryRules();
						fRule.add(ref.getStringPropertyOr("searchKey", "name"), ComparisonType.CONTAINS, text);

						Sequence result = ref.dataSource.findWhere(ref.refEntity, fRule);
						Sequence codes = new ArrayList();
						for (int i = 0; i < result.count(); i++) {
							codes.add(((Dictionary2) result.get(i)).get("code"));
						}
						valueObj = codes;
						type = ComparisonType.IN;
					} else if (item instanceof DateField || item instanceof CheckBoxField) 
						continue;
					else
						valueObj = text;

					group.add(key, type, valueObj);

				}

				// All criteria share one FilterList, which is added to the copy as a single rule.
				filteredRules.add(group);
			}
			runFilter();
		}

		/**
		 * Adds a collapsed SearchView in front of the header tools. The framework ids and the
		 * getChildAt chain reach inner views of the platform SearchView, so these lookups and
		 * casts depend on its internal layout.
		 */
		private void createSearchView(int labelSize, LinearLayout right) {
			searchView = new SearchView(getContext());
			searchView.setQueryHint(translateMessage("mbpm-search-tag"));
			searchView.setBackgroundColor(Color.TRANSPARENT);

			searchView.setIconifiedByDefault(true);
			int searchButtonId = getContext().getResources().getIdentifier("android:id/search_button", null, null);
			ImageView search = (ImageView) searchView.findViewById(searchButtonId);
			search.setBackgroundDrawable(null);

			// remove lineas do search editText
			int searchPlateId = getContext().getResources().getIdentifier("android:id/search_plate", null, null);
			View searchPlate = searchView.findViewById(searchPlateId);
			searchPlate.setBackgroundColor(Color.TRANSPARENT);

			// inner EditText of the SearchView
			ViewGroup vg = (ViewGroup) ((ViewGroup) ((ViewGroup) searchView.getChildAt(0)).getChildAt(2)).getChildAt(1);
			EditText et = ((EditText) vg.getChildAt(0));
			et.setGravity(Gravity.BOTTOM);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, labelSize);
			if (isCompact())
				searchView.setMaxWidth(UiHelper.dpToPxInt(250, getContext()));
			right.addView(searchView, 0, lp);

			Drawable stroked = UiHelper.createStrokedDrawable(4, Color.WHITE, Color.LTGRAY, getContext());
			searchView.setBackgroundDrawable(stroked);

			int searchCloseId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
			ImageView searchClose = (ImageView) searchView.findViewById(searchCloseId);
			// The close button stays visible and shows the advanced-filter icon.
			searchClose.setImageResource(DrawableIds.magnifying_glass_advanced);
			searchClose.setBackgroundColor(Color.TRANSPARENT);
			searchClose.setVisibility(View.VISIBLE);

			searchView.setOnQueryTextListener(new SearchQueryListener(this));
			searchView.setOnSearchClickListener(new SearchIconClickListener(this));
			searchView.setOnCloseListener(new SearchCloseListener(this));
        }

		/**
		 * Let helper objects reach the superclass setValue and attachPage, bypassing the final
		 * setValue and the attachPage override in this class.
		 */
		final void applyValue(Object obj) {
			super.setValue(obj);
		}

		void applyAction(Consumer callback) {
			super.attachPage(callback);
		}

		/**
		 * Appends the rules built by each direct child of the filter form; a child that returns
		 * null adds nothing.
		 */
		private void addFilterRules(QueryRules rules)
			{
				for (int i = 0; i < filterField.getFields().count(); i++) {
					FormField current = (FormField) filterField.getFields().get(i);

					Sequence filters = current.buildRules();
					if (filters != null) {
						for (int j = 0; j < filters.count(); j++) {
							rules.add((Filter) filters.get(j));
						}
					}
				}
			}

		/**
		 * Selection is matched by code, not by object identity.
		 */
		protected boolean isItemSelected(Dictionary2 row) {
			return containsSelectedCode((String) row.get("code"));
		}

		/**
		 * Toggles the row object in selectedItems only. selectedCodes is left unchanged, so
		 * isItemSelected does not reflect this call.
		 */
		protected void toggleSelection(Dictionary2 row) {
			if (selectedItems == null)
				selectedItems = new ArrayList();

			if (!selectedItems.contains(row))
				selectedItems.add(row);
			else
				selectedItems.remove(row);
		}

		/**
		 * Order of precedence: a select action, then a background action, then the editor when
		 * update permission (4) is held. Otherwise the row becomes the selection and is sent to
		 * listeners.
		 */
		protected void handleRowSelect(Dictionary2 row)
			{
				if (!StringUtils.isNullOrEmpty(getSelectAction())) {
					selectItem(row);
					fireSelectAction();
				} else if (!StringUtils.isNullOrEmpty(getBackgroundAction())) {
					selectItem(row);
					fireBackgroundAction();
				}
				else if (hasPermission(4))
					openEditor(row, new FormCallback(this));
				else {
					selectItem(row);
					sendSelectedItems(getItems());
				}
			}

		/**
		 * Gives the new row a TMP code no created row uses, starting at the number of created
		 * rows. Example: with TMP0 and TMP2 held, the count is 2, TMP2 is taken, so the row gets
		 * TMP3. The current page must already be in pageRows for the add to succeed.
		 */
		protected void addRow(Dictionary2 row)
			{
				int next = getRequiredFields().count();
				while (getRequiredFields().contains("TMP" + next))
					next++;
				String code = "TMP" + next;
				row.put("MOREKey", code);
				row.put("MOREStyle", "datagridTableRowAdded");

				getRequiredFields().put(code, row);

				((ArrayList) pageRows.get(getCurrentPage())).add(row);
				rows.add(row);
				refreshViews();
			}

		/**
		 * A row with a TMP key stays in the created list. A loaded row is recorded as updated
		 * under its keyField value, which setValue substitutes on later loads.
		 */
		protected void updateRow(Dictionary2 row)
			{
				if (row.get("MOREKey") != null && ((String) row.get("MOREKey")).startsWith("TMP"))
					getRequiredFields().put(row.get("MOREKey"), row);
				else
					getVisibleFields().put(row.get(keyField), row);
				refreshViews();
			}

		/**
		 * A TMP row is simply dropped from the created list. A loaded row is recorded as deleted
		 * and any pending update for it is discarded. The row is then removed from every
		 * consecutive page starting at 1.
		 */
		protected void deleteRow(Dictionary2 row)
			{
				Object value = row.get(keyField);

				if (row.get("MOREKey") != null && ((String) row.get("MOREKey")).startsWith("TMP"))
					getRequiredFields().remove(row.get("MOREKey"));
				else {
					getReadonlyFields().put(value, row);
					getVisibleFields().remove(value);
				}

				rows.remove(row);

				for (int i = 1; pageRows.contains(i); i++)
					((ArrayList) pageRows.get(i)).remove(row);
				refreshViews();
			}

		@Override
		public int getCurrentPage()
			{
				return currentPage;
			}

		/**
		 * Vertical, so the progress, empty and content views added in create stack.
		 */
		@Override
		protected Object createBody()
			{
				LinearLayout body = new LinearLayout(getContext());
				body.setOrientation(LinearLayout.VERTICAL);
				return body;
			}

		/**
		 * Grouped lists are never editable.
		 */
		@Override
		public boolean isEditable()
			{
				return (!grouped) && super.isEditable();
			}

		/**
		 * Creates the containers and reads the settings before any view exists. The order matters:
		 * getFilter needs listRules, and isEditable needs grouped.
		 */
		@Override
		public void onBeforeCreate() {
			super.onBeforeCreate();

			pageRows = new Hashtable();
			rows = new ArrayList();
			selectedCodes = new java.util.ArrayList<>();
			createdEntries = new HashList();
			updatedEntries = new HashList();
			deletedEntries = new HashList();

			keyField = getStringPropertyOr("entityKey", "code");

			entityName = getProperty("entity");
			includeEntries = ValueUtils.toBoolean(getRawProperty("includeEntries"));
			listRules = new QueryRules(copyProperties());
			keepContext = ValueUtils.toBoolean(getPropertyOr("keepContext", false));

			// Paging starts at the "page" property, default 1. Count or group-by queries set
			// elementsPerPage to -1, which getLevel reports.
			currentPage = ValueUtils.toInt(getRawProperty("page"), 1);
			elementsPerPage = ValueUtils.toInt(getPropertyOr("elementsPerPage", 25));
			if (getRawProperty("count") != null || getRawProperty("group.by.0") != null)
				elementsPerPage = -1;

			// Every child is marked inherited; only visible children without "hidden" in listMode
			// become columns.
			visibleFields = new ArrayList();
			for (int i = 0; i < fields.count(); i++)
			{
				FieldControl current = (FieldControl) fields.get(i);
				current.setInherited(true);
				if (current.isVisible() && !listContains(current.getProperty("listMode"), "hidden"))
					visibleFields.add(current);
			}

			grouped = getFilter().getGroupBy().count() > 0;
			if (grouped) {
				// The last group-by column names the group value, preferring its alias.
				Column last = (Column) getFilter().getGroupBy().get(getFilter().getGroupBy().count() - 1);
				groupValue = last.name;
				if (!StringUtils.isNullOrEmpty(last.alias))
					groupValue = last.alias;
			}

			editorField = findFieldByKey(getStringPropertyOr("editor", null), page.getFields());
			if (editorField != null)
				editorField.setInherited(true);

			filterField = findFieldByKey(getStringPropertyOr("filter", null), page.getFields());
			filterType = (String) resolveField("filterType", "modal");
			if (filterField != null)
				filterField.setInherited(true);

			// Selection defaults to on for read-only lists and off for editable ones; a select
			// action always turns it on.
			selectionEnabled = ValueUtils.toBoolean(getPropertyOr("selection", !isEditable()));
			if (!StringUtils.isNullOrEmpty(getSelectAction()))
				selectionEnabled = true;
			// Editable lists get each operation unless its permission property is false. Read-only
			// lists get read only, so hasPermission(2), (4) and (8) are false.
			if (isEditable()) {
				int permissions = 0;
				if (ValueUtils.toBoolean(getRawProperty("permission.read"), true))
					permissions = permissions | 1;
				if (ValueUtils.toBoolean(getRawProperty("permission.create"), true))
					permissions = permissions | 2;
				if (ValueUtils.toBoolean(getRawProperty("permission.update"), true))
					permissions = permissions | 4;
				if (ValueUtils.toBoolean(getRawProperty("permission.delete"), true))
					permissions = permissions | 8;
				setPermissions(permissions);
			} else {
				multipleSelection = ValueUtils.toBoolean(getPropertyOr("multiplesel", false));
				checkSelection = ValueUtils.toBoolean(getPropertyOr("checkselection", false));

				setPermissions(1);
			}

			// Preselection is skipped on back navigation, where fill restores it instead.
			// Dictionaries are selected at once; strings, or a comma-separated string, become
			// codes matched when rows arrive. Example: "A1,B2" marks rows with code A1 or B2;
			// parts are not trimmed.
			Object value = getRawProperty("selectedItems");

			if (value != null && !getPage().getContext().isBackNavigation) {
				if (value instanceof Sequence) {
					for (int i = 0; i < ((Sequence) value).count(); i++) {
						Object aux = ((Sequence) value).get(i);
						if (aux instanceof Dictionary2)
							selectItem((Dictionary2) aux);
						else if (aux instanceof String)
							selectedCodes.add((String) aux);
					}
				} else if (value instanceof String) {
					String[] aux = ((String) value).split(",");
					for (String s : aux) {
						selectedCodes.add(s);
					}
				}
			}
		}

		/**
		 * Registers a pre-draw listener on the body; onConfigChanged registers it again.
		 */
		@Override
		protected void onSetupExtra() {
			View context = (View) getBodyView();
			context.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this, context));
		}

		/**
		 * Acts only for attached, non-root fields. A positive height that differs from the current
		 * one is written to the body's layout params and applied through a posted runnable; a
		 * height of 0 leaves the layout alone.
		 */
		public void updateHeight()
			{
				if ((getPage() != null) && (!isRoot())) {
					int newHeight = getMaxHeight();
					ViewGroup.LayoutParams lp = ((View) getBodyView()).getLayoutParams();
					if ((newHeight > 0) && (lp.height != newHeight)) {
						lp.height = newHeight;

						View context = (View) getBodyView();
						postLater(new LayoutRevealRunnable(this, context, lp));
					}
				}
			}

		/**
		 * Cached once found. The action is dropped when the page flag "<action>.visible" is false,
		 * and an empty result is looked up again on the next call.
		 */
		protected String getSwipeAction() {
			if (StringUtils.isNullOrEmpty(swipeAction)) {
				swipeAction = getProperty("action.swipe");

				if (!StringUtils.isNullOrEmpty(swipeAction) && !page.getFlag(swipeAction + ".visible", true)) {
					swipeAction = null;
				}
			}
			return swipeAction;
		}

		@Override
		protected String getTypeKey()
			{
				return "list";
			}

		@Override
		public void onRefreshState() {
			// Runs on the UI thread and blocks the caller until it has finished.
			getEventDispatcher().runOnUiThreadAndWait(new ErrorRunnable(this));
		}

		@Override
		public String getCode()
			{
				return entityName;
			}

		/**
		 * Clears loaded rows and caches and goes back to the configured first page; created,
		 * updated and deleted rows are kept.
		 */
		@Override
		public void reset()
			{
				if (pageRows != null)
					pageRows = new Hashtable();
				rows = new ArrayList();
				cachedEntryCount = -1;
				groupedEntries = null;

				setPage(ValueUtils.toInt(getRawProperty("page"), 1));
			}

		/**
		 * Works on a copy so listRules, or filteredRules once a filter has been applied, keeps its
		 * unevaluated formulas. String values starting with "(" are evaluated against the session
		 * request data, plus this field's fieldsValue if it has one.
		 */
		@Override
		public QueryRules getFilter() {
			QueryRules rules = (filteredRules != null ? filteredRules : listRules).copy();

			// fieldsValue is put into the dictionary returned by getRequestData, so formulas can
			// read it.
			Dictionary2 aux = getPage().getContext().getRequestData();
			if (formValues != null && formValues.contains("fieldsValue")) {
				aux.put("fieldsValue", formValues.get("fieldsValue"));
			}
			FormulaEvaluator evaluator = new FormulaEvaluator(aux);

			for (int i = 0; i < rules.getFilters().size(); i++) {
				if ((rules.getFilters().get(i) instanceof ColumnRule)) {
					ColumnRule cc = (ColumnRule) rules.getFilters().get(i);

					// Only string values starting with "(" are treated as formulas. Example: a
					// value "(x)" is replaced by the evaluator's result for it, while "abc" is
					// kept as is.
					if (((cc.getValue() instanceof String)) && (cc.getStringValue() != null) && (cc.getStringValue().startsWith("("))) {
						Object newval = evaluator.evaluate(cc.getStringValue());
						cc.setValue(newval);
					}
				}
			}

			// Once a filter has been applied, the evaluated copy of filteredRules is returned.
			if ((!filterApplied) && (filterField != null))
				addFilterRules(rules);

			rules.setIncludeEntries(includeEntries);

			return rules;
		}

		@Override
		public int getLevel()
			{
				return elementsPerPage;
			}

		@Override
		public Sequence getItems()
			{
				if (selectedItems == null)
					selectedItems = new ArrayList();
				return selectedItems;
			}

		@Override
		public HashList getRequiredFields()
			{
				if (createdEntries == null)
					createdEntries = new HashList();
				return createdEntries;
			}

		@Override
		public HashList getVisibleFields()
			{
				if (updatedEntries == null)
					updatedEntries = new HashList();
				return updatedEntries;
			}

		@Override
		public HashList getReadonlyFields()
			{
				if (deletedEntries == null)
					deletedEntries = new HashList();
				return deletedEntries;
			}

		@Override
		public boolean isSelectionEnabled()
			{
				return selectionEnabled;
			}

		@Override
		public boolean isMultiSelect()
			{
				return multipleSelection;
			}

		/** Whether a selection is required (checkselection); ViewModel.isRequired stays the field's own. */
		public boolean isSelectionRequired()
			{
				return checkSelection;
			}

		/**
		 * Reports the keepContext setting.
		 */
		@Override
		public boolean isEnabled()
			{
				return keepContext;
			}

		/**
		 * Computed once: preloadValue if it is set, else the flow's preloadLists flag, which
		 * defaults to true for non-inherited fields.
		 */
		@Override
		public boolean isLoadEnabled()
			{
				if (preloadValue == null)
					preloadValue = ValueUtils.toBoolean(resolveField("preloadValue", getPage().getFlowValue("preloadLists", !isInherited())));
				return preloadValue;
			}

		/**
		 * Builds the empty-state block, hidden at first. An image decoded from noEntriesResource,
		 * when present, sits above the message and makes the block vertical.
		 */
		protected ViewGroup createNoEntriesView()
			{
				String resource = StringUtils.asString(getRawProperty("noEntriesResource"));
				ImageView icon = null;

				if (!StringUtils.isNullOrEmpty(resource)) {
					byte[] rawImage = getBytes(resource);

					if ((rawImage != null) && (rawImage.length > 0)) {
						icon = new ImageView(getContext());
						icon.setPadding(0, 0, 0, UiHelper.dpToPxInt(15, getContext()));
						Bitmap image = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
						icon.setImageBitmap(image);
					}

				}

				TextView message = new TextView(getContext());

				message.setText(getStringPropertyOr("noEntriesMessage", translateMessage("no-entries")));
				message.setTextSize(TextSizes.getSmallMediumFontSize());
				message.setTextColor(textColor);

				int pad = UiHelper.dpToPxInt(10, getContext());
				LinearLayout container = new LinearLayout(getContext());
				container.setGravity(Gravity.CENTER);
				container.setVisibility(View.GONE);
				container.setPadding(0, pad, 0, pad);

				if (icon != null) {
					container.setOrientation(LinearLayout.VERTICAL);
					container.addView(icon);
				}

				container.addView(message, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				return container;
			}

		protected View createProgressView()
			{
				return new ProgressBar(getContext());
			}

		@Override
		protected void onConfigChanged(Configuration newConfig)
			{
				super.onConfigChanged(newConfig);
				onSetupExtra();
			}

		protected abstract View createContentView();

		/**
		 * Without a filter action, the list reloads from the first page with the new rules; with
		 * one, the filter form's action runs instead. A filter field is required.
		 */
		protected void runFilter()
			{
				if (StringUtils.isNullOrEmpty(filterField.getAction())) {
					reset();
					requestRefresh();
				}
				else
				{
					filterField.fireAction();
				}
			}

		public Sequence getColumnFields()
			{
				return visibleFields;
			}

		/**
		 * Advances the page before refreshing, so setValue sees a page it has not stored yet and
		 * appends its rows.
		 */
		protected void loadNextPage()
			{
				setPage(getCurrentPage() + 1);
				requestRefresh();
			}

		/**
		 * Adjusts the server count for local edits. Example: 40 reported, 2 deleted and 1 created
		 * give 39.
		 */
		public int getTotalCount() {
			return totalCount - getReadonlyFields().count() + getRequiredFields().count();
		}

		/**
		 * With grouped entries, counts group rows plus all their entries, cached until reset.
		 * Example: groups with 2 and 1 entries give 2 + 3 = 5.
		 */
		protected int getEntryCount() {
			int elementsCount;
			if ((grouped) && (includeEntries))
			{
				if (this.cachedEntryCount < 0) {
					this.cachedEntryCount = rows.count();
					for (int i = 0; i < rows.count(); i++) {
						Dictionary2 row = (Dictionary2) rows.get(i);

						if ((row.get("entries") != null) && ((row.get("entries") instanceof Sequence))) {
							this.cachedEntryCount += ((Sequence) row.get("entries")).count();
						}

					}

				}

				elementsCount = this.cachedEntryCount;
			} else
				elementsCount = rows.count();
			return elementsCount;
		}

		public boolean hasSelectAction()
			{
				return !StringUtils.isNullOrEmpty(getSelectAction());
			}

		/**
		 * On the main thread the reload runs on a new thread; elsewhere it runs inline.
		 */
		protected void reloadAsync() {
			if (getPage() != null) {
				Runnable run = new ReinitRunnable(this);
				if (DeviceUtils.isMainThread())
					new Thread(run, "ContainerIFieldList2").start();
				else
					run.run();
			}
		}

		/**
		 * Load-enabled lists ask the page to convert this field; other lists just refill through
		 * invalidate.
		 */
		protected void requestRefresh() {
			if (getPage() != null) {
				if (isLoadEnabled())
					getPage().convert(getId());
				else
					invalidate();
			}
		}

		/**
		 * For inline filters with rows, wraps the header in a column with the search bar and an 8
		 * dp white spacer, and creates the refresh timer.
		 */
		@Override
		protected ViewGroup createHeaderLayout()
			{
				ViewGroup container = super.createHeaderLayout();
				setBadgeCount(badgeCount);

				if ((filterField != null) && (!hiddenHeaderItems.contains("filter")) && ("inline".equals(filterType)) && (getTotalCount() > 0))
				{
					createRefreshTimer();

					LinearLayout td = new LinearLayout(getContext());
					td.setOrientation(LinearLayout.VERTICAL);
					td.addView(container);

					LinearLayout toolList = createSearchBar();
					// The row from createSearchBar still sits in its wrapper, so it is detached
					// before being added here.
					if (toolList.getParent() != null)
						((ViewGroup) toolList.getParent()).removeView(toolList);
					td.addView(toolList);

					View v = new View(getContext());
					v.setBackgroundColor(Color.WHITE);
					td.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(8, getContext()));

					container = td;
				}

				return container;
			}

		@Override
		public boolean hasHeader()
			{
				// Also shown when the built-in create icon applies or a filter field exists that
				// is not hidden.
				return super.hasHeader() || ((StringUtils.isNullOrEmpty(getCreateAction())) && (hasPermission(2)) && (!hiddenHeaderItems.contains("create"))) || (filterField != null) && (!hiddenHeaderItems.contains("filter"));
			}

		/**
		 * Adds a filter icon for modal-style filters with rows (replaced by a SearchView in
		 * compact mode), then the create icon. Each is inserted at index 0, so later additions
		 * appear further left. Returns null when the toolbar is empty.
		 */
		@Override
		protected View createActionButtons()
			{
				int labelSize = getLabelImageSize();
				int margin = UiHelper.dpToPxInt(5, getContext());

				LinearLayout tools = (LinearLayout) super.createActionButtons();
				if (tools == null) {
					tools = new LinearLayout(getContext());
					tools.setOrientation(LinearLayout.HORIZONTAL);
				}

				tools.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

				if ((filterField != null) && (!hiddenHeaderItems.contains("filter")) && (!"none".equals(filterType)) && (!"inline".equals(filterType)) && (getTotalCount() > 0))
				{
					boolean isCompact = (!StringUtils.isNullOrEmpty(filterType)) && ("compact".equals(filterType));

					ImageView filter = new ImageView(getContext());
					filter.setScaleType(ImageView.ScaleType.FIT_CENTER);

					if (StringUtils.isNullOrEmpty(filterField.getProperty("uiResourceCode")))
						filter.setImageResource(DrawableIds.icon_filter_unselected);
					else
					{
						filter.setImageBitmap(UiHelper.loadBitmap(filterField.getProperty("uiResourceCode"), page.getKernel()));
					}

					filter.setBackgroundResource(DrawableIds.selectable_view);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(labelSize, labelSize);

					lp.gravity = Gravity.CENTER_VERTICAL;
					lp.rightMargin = UiHelper.dpToPxInt(4, getContext());
					tools.addView(filter, 0, lp);

					if (isCompact) {
						filter.setVisibility(View.GONE);
						createRefreshTimer();
						createSearchView(labelSize, tools);
					}
					else
					{
						filter.setOnClickListener(new ViewClickListener(this));
					}
				}

				// The built-in create icon appears only when there is no create action and create
				// permission (2) is held.
				if ((StringUtils.isNullOrEmpty(getCreateAction())) && (hasPermission(2)) && (!hiddenHeaderItems.contains("create"))) {
					ImageView createIcon = new ImageView(getContext());
					createIcon.setImageResource(DrawableIds.additem);
					createIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
					createIcon.setOnClickListener(new ShowDialogClickListener(this));

					createIcon.setBackgroundResource(DrawableIds.selectable_view);
					createIcon.setPadding(margin, 0, 0, 0);
					tools.addView(createIcon, 0, new ViewGroup.LayoutParams(labelSize, labelSize));
				}

				return tools.getChildCount() == 0 ? null : tools;
			}

		protected void applySwipeAction() {
			submitReturn(getSwipeAction());
	    }

		/**
		 * Same caching and visibility rule as getSwipeAction, applied to action.noEntries.
		 */
		protected String getNoEntriesAction() {
			if (StringUtils.isNullOrEmpty(noEntriesAction)) {
				noEntriesAction = getProperty("action.noEntries");

				if (!StringUtils.isNullOrEmpty(noEntriesAction) && !page.getFlag(noEntriesAction + ".visible", true)) {
					noEntriesAction = null;
				}
			}
			return noEntriesAction;
		}

		protected void applyNoEntriesAction() {
			fireNamedAction(getNoEntriesAction());
	    }

		/**
		 * True when any direct filter child has a value whose text form is non-empty.
		 */
		protected boolean hasFilterValue() {
			if (filterField == null || filterField.getFields() == null)
				return false;

			for (int i = 0; i < filterField.getFields().count(); i++) {
				FormField current = (FormField) filterField.getFields().get(i);
				if (current.getValue() != null && !StringUtils.isNullOrEmpty("" + current.getValue())) {
					return true;
				}
			}

			return false;
		}

		public View getContentView() {
			return contentView;
		}

		/**
		 * Copies a field tree under container: each copy is created from the original's properties
		 * and the given values, and container fields (isAlwaysValid) get copies of their children
		 * beneath them. Returns every copy, each parent before its children.
		 */
		protected Sequence createChildFields(FormField parent, FormField container, Dictionary2 values)
			{
				ArrayList tmp = new ArrayList();
				FieldControl ff = (FieldControl) getPage().createField(parent.copyProperties(), values);
				ff.setInherited(parent.isInherited());
				ff.setParent(container);
				container.getFields().add(ff);
				tmp.add(ff);

				if (parent.isAlwaysValid()) {
					for (int i = 0; i < parent.getFields().count(); i++) {
						tmp.addRange(createChildFields((FormField) parent.getFields().get(i), ff, values));
					}
				}
				return tmp;
			}

		@Override
		protected void attachPage(Consumer callback) {
			// Skipped when there is no body or page, or while a load runs. Non-preloading lists
			// set loading and defer the work to idle time; preloading lists attach directly
			// through the superclass.
			if ((getBodyView() != null) && (getPage() != null) && (!loading)) {
				if (!isLoadEnabled()) {
					loading = true;
					runOnIdle(new ResultRunnable(this, callback, this));
				}
				else {
					applyAction(callback);
				}

			}
		}

		/**
		 * An empty row opens the editor in create mode.
		 */
		protected void openEditor(Dictionary2 row, Consumer callback)
			{
				openEditorDialog(row, row.count() == 0, callback);
			}

		/**
		 * Without a configured editor, a form is built from copies of this list's child fields,
		 * with the row available to formulas as fieldsValue. Button -1 confirms or adds; -3
		 * deletes when delete permission is held, or adds and continues in create mode. The editor
		 * is filled with the row, or its defaults, only after the dialog is shown.
		 */
		protected void openEditorDialog(Dictionary2 fieldsValue, boolean create, Consumer callback)
			{
				Dictionary2 props = getPage().getContext().getRequestData();
				props.put("fieldsValue", fieldsValue);

				FieldControl field;

				if (editorField == null)
				{
					field = createFieldOfType(getStringPropertyOr("layout.create", "0000000133"));

					addChildFields(fields, field, props);

					field.setContext(getContext());

					field.create();

					field.onInit();
					field.onAdded();
				}
				else {
					field = editorField;
				}

				CollectValuesRunnable saveR = new CollectValuesRunnable(this, fieldsValue, field, callback);

				Dictionary2 options = new Hashtable();

				options.put("title", getStringPropertyOr("title", getName()));

				options.put(-1, new Object[] { ResourceManager.resolveKey(fieldsValue.count() > 0 ? "Confirm" : "Add"), saveR });

				if (!create) {
					if (hasPermission(8))
						options.put(-3, new Object[] { ResourceManager.resolveKey("Delete"), new ApplyRunnable(this, fieldsValue) });
				}
				else {
					options.put(-3, new Object[] { ResourceManager.resolveKey("Add & Continue"), new ChainedRunnable(this, saveR, callback) });
				}

				ScrollView scv = new ScrollView(getContext());
				scv.addView(field.getContainer());

				dialog = MessageDialog.showWithOptions(getContext(), scv, options, "list", false);
				if(fieldsValue.count() > 0)
					field.setValue(fieldsValue);
				else  
					field.fill();
			}

		/**
		 * Creates all copies first, then prepares the parent and links the copies to the page in
		 * one batch.
		 */
		protected void addChildFields(Sequence childs, FormField parent, Dictionary2 request)
			{
				ArrayList fieldsAdded = new ArrayList();
				for (int i = 0; i < childs.count(); i++) {
					fieldsAdded.addRange(createChildFields((FormField) childs.get(i), parent, request));
				}

				parent.onBeforeCreate();
				KernelChannel.linkFields(fieldsAdded, getPage());
			}

		/**
		 * Checks only a required selection; an empty selection then fails with a translated
		 * message.
		 */
		@Override
		public boolean validate(FormulaEvaluator evaluator)
			{
				boolean valid = true;
				if ((isSelectionRequired()) && (getItems().count() == 0)) {
					valid = false;
					errorMessage = translateMessage("mbpm-seler");
				}
				return valid;
			}

		/**
		 * Exact match against the comma-separated, trimmed parts. Example: "grid, hidden" with key
		 * "hidden" gives true; null or empty input gives false.
		 */
		public boolean listContains(String str, String key)
			{
				boolean ok = false;
				if ((str != null) && (str.length() != 0) && (key != null) && (key.length() != 0)) {
					String[] sp = str.split(",");
					for (String value : sp) {
						if (value.trim().equals(key)) {
							ok = true;
							break;
						}
					}
				}
				return ok;
			}

		/**
		 * Each listener receives "<id>_selectedItems" with the value.
		 */
		protected void sendSelectedItems(Object value)
			{
				if (listeners != null)
					for (int i = 0; i < listeners.count(); i++)
						((FormField) listeners.get(i)).onFieldChanged(getId() + "_selectedItems", value);
			}

		/**
		 * Searches only the given level, not nested fields; for each field an id match is checked
		 * before a codeField match.
		 */
		protected FieldControl findFieldByKey(String fieldCode, Sequence childs)
			{
				if (fieldCode != null) {
					Enumeration elements = childs.elements();
					while (elements.hasMoreElements()) {
						FieldControl field = (FieldControl) elements.nextElement();

						if (field.getId().equals(fieldCode))
							return field;

						String code = field.getProperty("codeField");
						if ((code != null) && (code.equals(fieldCode)))
							return field;
					}

				}

				return null;
			}

		/**
		 * Replaces the base rules; an already applied filter still takes precedence in getFilter.
		 */
		@Override
		public void setFilter(QueryRules value)
			{
				listRules = value;
			}

		/**
		 * In single selection both lists restart, so choosing a row replaces the previous one and
		 * choosing it again keeps it. In multi-select, choosing an already selected row unselects
		 * it. The selectItem event fires only when a row is added.
		 */
		protected void selectItem(Dictionary2 newItem)
			{
				if ((!isMultiSelect()) || (selectedItems == null)) {
					selectedItems = new ArrayList();
					selectedCodes = new ArrayList();
				}

				if (!selectedItems.contains(newItem)) {
					selectedItems.add(newItem);
					selectedCodes.add((String) newItem.get("code"));

					notifyEvent("selectItem", newItem);
				}
				else if (multipleSelection) {
					unselectItem(newItem);
				}
			}

		@Override
		public void onEvent(String eventName, Dictionary2 data)
			{
				if ("resize".equals(data.get("op"))) {
					updateHeight();
				}
			}

		/**
		 * The views are built before super.create and added to the body after it in this order;
		 * all start hidden except the progress view.
		 */
		@Override
		public void create()
			{
				progressView = createProgressView();
				noEntriesView = createNoEntriesView();
				noEntriesView.setVisibility(View.GONE);

				contentView = createContentView();
				contentView.setVisibility(View.GONE);

				super.create();

				ViewGroup context = (ViewGroup) getBodyView();
				context.addView(progressView);
				context.addView(noEntriesView);
				context.addView(contentView);
			}

		protected void openCreateDialog(Consumer callback)
			{
				openEditorDialog(new Hashtable(), true, callback);
			}

		protected boolean containsSelectedCode(String value) {
			return selectedCodes.contains(value);
		}

		/**
		 * Removes both the row object and its code.
		 */
		protected void unselectItem(Dictionary2 item)
			{
				if (selectedItems == null) {
					selectedItems = new ArrayList();
					selectedCodes = new ArrayList();
				}
				selectedItems.remove(item);
				selectedCodes.remove(item.get("code"));
			}

		protected FieldControl createFieldOfType(String type)
			{
				Dictionary2 props = new Hashtable();
				props.put("type", type);
				props.put("labelStyleType", "0000000151");

				return (FieldControl) getPage().createField(props, new Hashtable());
			}

		/**
		 * The value of doSelectAction may name another flow, which replaces the select action only
		 * if the flow model finds it. doCreateAction opens the editor with an optional dictionary,
		 * or fires the create action. refresh reloads in the background.
		 */
		@Override
		public void onDataChange(String key, Dictionary2 value)
			{
				super.onDataChange(key, value);

				if (notifyIfMatch("doSelectAction", value, key)) {
					String action = getSelectAction();
					if ((value.get("value") != null) && ((value.get("value") instanceof String))) {
						if (getPage().getContext().getFlowModel().findFlow((String) value.get("value"), getPage().getContext().getSink()) != null) {
							action = (String) value.get("value");
						}
					}
					fireNamedAction(action);
				}

				if ((notifyIfMatch("doCreateAction", value, key))) {
					Dictionary2 fieldsValue = !(value.get("value") instanceof Dictionary2) ? new Hashtable() : (Dictionary2) value.get("value");

					if (StringUtils.isNullOrEmpty(getCreateAction()))
						openEditor(fieldsValue, new ValueCallback(this));
					else {
						fireCreateAction();
					}
				}
				if ((notifyIfMatch("refresh", value, key))) {
					reloadAsync();
				}
			}
		
		/**
		 * Without a source view, a detached ImageView is created so the icon updater has a target.
		 * Tablets get a cancelable dialog; other devices get one that cannot be cancelled.
		 */
		protected void showFilterDialog(View view) {
			ImageView image;
			if (view == null)
				image = new ImageView(getContext());
			else {
				image = (ImageView) view;
			}
			ViewGroup container = filterField.getContainer();

			Dictionary2 options = new Hashtable();
			options.put("title", filterField.getName());

			options.put(-1, new Object[] { 
				translateMessage("mbpm-search-tag"), 
				new FilterIconUpdater(this, image) });
			
			options.put(-3, new Object[] { ResourceManager.resolveKey("Clear"), new ResetRunnable(this) });
			container.setVisibility(View.VISIBLE);

			if (DeviceUtils.isTablet(getContext()))
				MessageDialog.show(getContext(), container, options, "filters");
			else
				MessageDialog.showNonCancelable(getContext(), container, options, "filters");
		}

		@Override
		public void setPage(int value)
			{
				currentPage = value;
			}

		/**
		 * On back navigation, local edits are restored from globals keyed by id plus create,
		 * update or delete. The selection is restored from id plus selectedItems only when there
		 * is no select action.
		 */
		@Override
		public void fill()
			{
				if (page.getContext().isBackNavigation) {
					createdEntries = ((HashList) getGlobalOr(id + "create", new HashList()));
					updatedEntries = ((HashList) getGlobalOr(id + "update", new HashList()));
					deletedEntries = ((HashList) getGlobalOr(id + "delete", new HashList()));
					if (StringUtils.isNullOrEmpty(getSelectAction()))
						selectedItems = ((Sequence) getGlobalOr(id + "selectedItems", new ArrayList()));
				}
				super.fill();
			}

		protected void onRowsLoaded(Sequence aux) {
	    }

		/**
		 * A positive maxHeight wins. Otherwise autoHeight measures from the view's on-screen y to
		 * the y of the Point from getController, and returns 0 when the view sits above the top.
		 * Positive results lose 10 dp when subtractPadding is set.
		 */
		protected int getMaxHeight() {
			int h = 0;

			if (getPage() == null)
				return 0;

			if (this.maxHeight > 0)
				h = this.maxHeight - getContentView().getTop();
			else if (autoHeight) {
				Point size = (Point) getController();

				View view = getContentView();
				if (view == null)
					view = (View) getBodyView();

				int[] loc = locateView(view);

				if (loc[1] < 0)
					return 0;

				h = size.y - loc[1];
			}

			if (h <= 0)
				h = 0;
			else if (this.subtractPadding)
				h -= UiHelper.dpToPxInt(10, getContext());

			return h;
		}

		protected int getMinHeight() {
			return 0;
		}

		/**
		 * Also updates the badge, which fires collectionChanged.
		 */
		@Override
		public void setTotalCount(int count)
			{
				totalCount = count;
				setBadgeCount(count);
			}

		/**
		 * Posts a refill unless the field is detached or a load is running.
		 */
		@Override
		public final void invalidate() {
			if ((getBodyView() != null) && (getPage() != null))
				if (!loading)
					postLater(new FillRunnable(this));
		}

		@Override
		protected void setBadgeCount(int count)
			{
				notifyEvent("collectionChanged", Integer.valueOf(count));
				super.setBadgeCount(count);
			}

		/**
		 * Rebuilds the bit mask from the flags and tests for any overlap, so several bits can be
		 * checked at once. Example: after setPermissions(4) the read and update flags are set, so
		 * hasPermission(1) and hasPermission(4) are true and hasPermission(8) is false.
		 */
		public boolean hasPermission(int operation) {
			boolean has = false;

			int current = 0;
			for (int i = 0; i < permissions.length; i++) {
				if (permissions[i]) {
					switch (i) {
					case 0:
						current |= 2;
						break;
					case 1:
						current |= 1;
						break;
					case 2:
						current |= 4;
						break;
					case 3:
						current |= 8;
					}
				}

			}

			if ((current & operation) > 0)
				has = true;

			return has;
		}

		/**
		 * Read is implied by update or delete: setPermissions(8) also sets the read flag.
		 */
		public void setPermissions(int value) {
			permissions[0] = ((value & 2) > 0);
			permissions[1] = (((value & 1) > 0) || ((value & 4) > 0) || ((value & 8) > 0));
			permissions[2] = ((value & 4) > 0);
			permissions[3] = ((value & 8) > 0);
			
		}

		/**
		 * In grouped lists with entries, index counts group rows and their entries as one flat
		 * sequence. Example: with A having 2 entries and B having 1, index 2 returns A's second
		 * entry and index 3 moves c past A (1, then 3) and returns B. An index past the end gives
		 * null.
		 */
		protected Dictionary2 getRow(int index) {
			if ((grouped) && (includeEntries)) {
				int c = 0;

				for (int i = 0; i < rows.count(); i++) {
					Dictionary2 row = (Dictionary2) rows.get(i);

					if (index == c)
						return row;

					c++;

					if ((row.get("entries") != null) && ((row.get("entries") instanceof Sequence))) {
						Sequence aux = (Sequence) row.get("entries");

						if (index - c < aux.count())
							return (Dictionary2) aux.get(index - c);
						c += aux.count();
					}

					if (index < c)
						break;
				}

				return null;
			}

			return (Dictionary2) rows.get(index);
		}

		/**
		 * True only at the flat positions of group rows in the layout used by getRow; with groups
		 * of 2 and 1 entries those are indexes 0 and 3. Lists not grouped with entries always give
		 * false.
		 */
		protected boolean isEntryRow(int index)
			{
				boolean ret = false;
				if ((grouped) && (includeEntries)) {
					int c = 0;
					for (int i = 0; i < rows.count(); i++) {
						if (index == c)
							return true;
						Dictionary2 row = (Dictionary2) rows.get(i);

						if ((row.get("entries") != null) && ((row.get("entries") instanceof Sequence))) {
							c += ((Sequence) row.get("entries")).count();
						}

						if (index < c)
							break;
						c++;
					}

				}

				return ret;
			}

		/**
		 * Returns the joined group key of the group that holds index, or null when the list is not
		 * grouped with entries.
		 */
		protected String getGroupValue(int index)
			{
				String ret = null;

				if ((grouped) && (includeEntries)) {
					Sequence groups = buildGroupRows();
					ret = (String) ((Dictionary2) groups.get(getGroupIndex(index))).get("value");
				}
				return ret;
			}

		/**
		 * Picks the first range with start <= index <= finish; an index past every range gives 0.
		 */
		protected int getGroupIndex(int index) {
			int pos = 0;

			if ((grouped) && (includeEntries)) {
				Sequence groups = buildGroupRows();
				for (int i = 0; i < groups.count(); i++) {
					Dictionary2 row = (Dictionary2) groups.get(i);

					int s = (Integer) row.get("start");
					int e = (Integer) row.get("finish");

					if ((index >= s) && (index <= e)) {
						pos = i;
						break;
					}

				}

			}

			return pos;
		}

		@Override
		public boolean isScrollable()
			{
				return false;
			}

		@Override
		public void setCode(String value)
			{
			}

		/**
		 * Flips an existing order on the column, or adds one through orders.add(column, 0), then
		 * reloads from the first page. listRules is changed in place.
		 */
		protected void toggleOrder(String column) {
			OrderList orders = listRules.getOrders();
			boolean added = false;

			for (int i = 0; i < orders.getCount(); i++) {
				Order o = orders.get(i);
				if (o.getAttribute().equals(column)) {
					o.toggleDirection();
					added = true;
					break;
				}

			}

			if (!added)
				orders.add(column, 0);

			reset();
			requestRefresh();
		}

		/**
		 * An export made a document from this list; its code goes to the page as the
		 * "exported" event.
		 */
		@Override
		public void onExported(String code) {
			notifyEvent("exported", code);
		}

		public void setEntityName(String code) {
			entityName = code;
	    }

		/**
		 * Merges one loaded page. Editable lists swap in pending updates and drop deleted rows,
		 * both matched by keyField.
		 */
		@Override
		public final void setValue(Object value)
			{
				int pageIndex = 1;
				boolean sameGroup = false;

				Sequence oldValue = (Sequence) getValue();
				Sequence auxRows = new ArrayList();

				if (value != null) {
					if (isEditable()) {
						for (int i = 0; i < ((Sequence) value).count(); i++) {
							Dictionary2 row = (Dictionary2) ((Sequence) value).get(i);

							Object key = row.get(keyField);

							if (updatedEntries.contains(key)) {
								auxRows.add(updatedEntries.get(key));
							} else {
								if (deletedEntries.contains(key))
									continue;
								auxRows.add(row);
							}

						}

					}
					else
						auxRows = (Sequence) value;
				}

				// When something is already selected, each row whose code is selected is passed to
				// selectItem.
				if (getItems().count() > 0) {
					for (int i = 0; i < auxRows.count(); i++) {
						Dictionary2 row = (Dictionary2) auxRows.get(i);
						if (isItemSelected(row))
							selectItem(row);
					}

				}

				// If this page was stored before, or no rows are loaded, rows is rebuilt from
				// pages 1, 2, ... up to the first gap, followed by created rows; otherwise the new
				// page is appended. Example: after page 1, loadNextPage stores page 2 and appends
				// it, while reloading page 1 rebuilds everything.
				sameGroup = (pageRows.contains(Integer.valueOf(getCurrentPage()))) || (rows.count() == 0);

				pageRows.put(getCurrentPage(), auxRows);

				if (!sameGroup)
					rows.addRange(auxRows);
				else {
					rows = new ArrayList();

					while (pageRows.contains(Integer.valueOf(pageIndex))) {
						rows.addRange((ArrayList) pageRows.get(pageIndex));
						pageIndex++;
					}

					rows.addRange(createdEntries.values());
				}

				// noEntries fires for an empty page only when the previous value was unset or had
				// rows, so an already empty list does not fire it again.
				if (((oldValue == null) || (oldValue.count() > 0)) && (auxRows.count() == 0))
				{
					notifyEvent("noEntries", null);
					applyNoEntriesAction();
				}

				applyValue(rows);

				refreshViews();
			}

		/**
		 * The progress view is always hidden, and exactly one of the empty view and the content
		 * view is shown.
		 */
		protected void updateViewsVisibility(boolean canLoadRows)
			{
				progressView.setVisibility(View.GONE);
				if (canLoadRows)
				{
					noEntriesView.setVisibility(View.GONE);
					contentView.setVisibility(View.VISIBLE);
				}
				else
				{
					noEntriesView.setVisibility(View.VISIBLE);
					contentView.setVisibility(View.GONE);
				}
			}
	}
