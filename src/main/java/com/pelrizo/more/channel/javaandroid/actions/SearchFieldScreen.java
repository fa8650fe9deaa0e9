/*
 * Search screen with two query paths. In normal mode the base class turns the section's inputs
 * into conditions. After resetSearch switches normal mode off, conditions collect in filters, text
 * fields take the typed query text, and reference fields take the codes of records matching it.
 * Typing is debounced by reposting searchRunnable on the container, and closeForm drops any
 * pending post.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import android.support.v7.widget.SearchView.OnCloseListener;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.view.View;
import android.widget.EditText;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.events.SessionResourceManager;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.RefField;
import com.pelrizo.more.channel.javaandroid.fields.SectionField;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.FilterList;
import com.pelrizo.more.util.java.rules.QueryRules;

/**
 * Search screen that replaces the search buttons field that is statically added to its group
 * with a layout holding a search and a clear button.
 */
public class SearchFieldScreen extends com.pelrizo.more.channel.action.SearchAction implements OnCloseListener, OnQueryTextListener {

    /**
     * True until resetSearch or setNormalMode(false). It selects between the base behaviour and
     * the filters/searchText path in addCondition, applyFilter, getQueryType and getFieldValue.
     */
    private boolean normalMode;
    boolean searchPending;
    protected Runnable searchRunnable;
    /**
     * Last text reported by onQueryTextChange; resetSearch turns a null or blank value into an
     * empty string.
     */
    private String searchText;
    boolean isDestroyed;
    protected FilterList filters;

    public SearchFieldScreen() {
        this.normalMode = true;
        this.searchPending = false;
        this.searchRunnable = new StartTask(this);
        this.isDestroyed = false;
    }

    public boolean showForm() {
        this.isDestroyed = false;
        return super.showForm();
    }

    public boolean hasChanges() {
        return false;
    }

    public boolean closeForm() {
        // showForm resets isDestroyed to false. Removing the callback stops a search posted less
        // than 500 ms ago from running after the form is closed.
        this.isDestroyed = true;
        ((FieldControl) this.searchContainer).getContainer().removeCallbacks(this.searchRunnable);
        return super.closeForm();
    }

    protected void resetSearch() {
        if (this.searchText == null || this.searchText.trim().length() == 0) {
            this.searchText = "";
        }
        this.normalMode = false;
        runSearch(null);
    }

    public void init(Dictionary2 row, KernelChannel ch) {
        super.init(row, ch);

        // Get the fields
        FormField form = findFormControl();

        // Remove the "searchbuttonfield" from the group since we need to add two buttons,
        // the search button and a clear button
        form.getFields().remove(this.searchButton);

        // The section is the first field
        SectionField body = (SectionField) form.getFields().get(0);

        // Move every field except the first and the last into the section
        if (form.getFields().count() > 2) {
            // Walking backwards from the next-to-last index keeps removals from shifting fields
            // still to visit. With [section, a, b, c], b and then a are moved, so they reach the
            // section in reverse order and c stays in the form.
            for (int i = form.getFields().count() - 2; i > 0; i--) {
                FormField field = (FormField) form.getFields().get(i);
                body.addField(field);
                form.getFields().remove(field);
            }
        }

        // create the new "searchbuttonfield"
        Hashtable params = new Hashtable();
        params.put("code", "searchbuttonfield");
        params.put("name", SessionResourceManager.getText("mbpm-search-tag", null, this.context.getSink()));
        params.put("type", "button");
        params.put("editable", "0000000140");
        params.put("posX", "0");
        params.put("event", new SearchClickListener(this, body));
        params.put("showrequired", "no");
        // Assigning this.searchButton keeps the inherited reference on the new button, which now
        // lives inside buttonLayout instead of directly in the form.
        this.searchButton = createField(params);

        // create the additional "clear" button
        Hashtable params2 = new Hashtable();
        params2.put("code", "clearbuttonfield");
        params2.put("name", SessionResourceManager.getText("Clear", null, getContext().getSink()));
        params2.put("type", "button");
        params2.put("editable", "0000000140");
        params2.put("posX", "1");
        params2.put("event", new ClearClickListener(this, body));
        FormField clearButton = createField(params2);

        // create the layout that will hold both buttons
        Hashtable paramsBut = new Hashtable();
        paramsBut.put("size", "0");
        paramsBut.put("sizeX", "1");
        paramsBut.put("sizeY", "1");
        paramsBut.put("refValue", " ");
        paramsBut.put("code", "buttonslayout");
        paramsBut.put("type", "0000000138");
        paramsBut.put("name", "");
        SectionField buttonLayout = (SectionField) createField(paramsBut);

        // combine them
        buttonLayout.addField(this.searchButton);
        // Both buttons go into buttonLayout, which is added to the section. The section starts
        // hidden, and each button's listener hides it again after acting.
        buttonLayout.addField(clearButton);

        // add the layout to the section
        body.addField(buttonLayout);

        // hide the search field
        body.setVisibilityMode(View.GONE);

        // and initialize
        buttonLayout.onBeforeCreate();
    }

    protected void applyFilter(QueryRules rules) {
        if (!this.normalMode) {
            // Conditions collected by addCondition in reset mode are added before the base filter
            // logic runs.
            rules.add(this.filters);
        }
        super.applyFilter(rules);
    }

    protected void addCondition(QueryRules rules, String field, String comparison, Object value) {
        if (this.normalMode) {
            super.addCondition(rules, field, comparison, value);
        } else {
            this.filters.add(field, comparison, value);
        }
    }

    public void clearSearch(Object button) {
        clear();
        convert(null);
        searchContainer.invalidate();
    }

    public void runSearch(Object button) {
        // Each call starts a new InitThread, so repeated clicks run separate searches.
        new InitThread(this, "SearchOld").start();
    }

    public SectionField getSearchField() {
        FormField form = findFormControl();
        return (SectionField) form.getFields().get(0);
    }

    protected String getQueryType(FormField field) {
        String result;
        if (this.normalMode) {
            result = super.getQueryType(field);
        } else {
            // Checked in order: type "0000000068" gives TEXT even for a RefField, any other
            // RefField gives REFERENCE, and every other field gives DEFAULT.
            result = ComparisonType.DEFAULT.toString();
            if (field.getType().equals("0000000068")) {
                result = ComparisonType.TEXT.toString();
            } else if (field instanceof RefField) {
                result = ComparisonType.REFERENCE.toString();
            }
        }
        return result;
    }

    public void clear() {
        FormField form = findFormControl();

        FormField body = (FormField) form.getFields().get(0);

        // Only fields that are not always valid are reset: RefFields to null, others to an empty
        // string. An EditText body view also has its shown text cleared, so the view and the value
        // agree.
        for (int i = 0; i < body.getFields().count(); ++i) {
            if (((FormField) body.getFields().get(i)).isAlwaysValid() == false) {
                if (body.getFields().get(i) instanceof RefField) {
                    ((FormField) body.getFields().get(i)).setValue(null);
                } else {
                    ((FormField) body.getFields().get(i)).setValue("");
                }
                if (((FormField) body.getFields().get(i)).getBodyView() instanceof EditText) {
                    ((EditText) ((FormField) body.getFields().get(i)).getBodyView()).setText("");
                }
            }
        }
    }

    protected Object getFieldValue(FormField field) {
        if (this.normalMode) {
            return super.getFieldValue(field);
        }
        // A RefField's value becomes the list of codes of records in its current entity whose
        // searchKey property (default "name") matches searchText by TEXT comparison. Two matches
        // give a two-code list and none gives an empty list; any other field takes searchText as
        // is.
        if (field instanceof RefField) {
            RefField f = (RefField) field;
            FilterList filter = new FilterList();
            filter.add(field.getStringPropertyOr("searchKey", "name"), ComparisonType.TEXT, this.searchText);
            String entity = f.getCurrentEntity();
            QueryRules r = new QueryRules();
            r.add(filter);
            Sequence results = getProfiler().findWhere(entity, r);
            Sequence newValue = new ArrayList();
            for (int i = 0; i < results.count(); ++i) {
                newValue.add(((Dictionary2) results.get(i)).get("code"));
            }
            return newValue;
        }
        return this.searchText;
    }

    public void setNormalMode(boolean newMode) {
        this.normalMode = newMode;
    }

    /**
     * By SearchView's contract, returning true tells it the close was handled, after the inputs
     * have been cleared.
     */
    public boolean onClose() {
        clearSearch(null);
        return true;
    }

    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView; searches start only from text
        // changes.
        return false;
    }

    public boolean onQueryTextChange(String newText) {
        // Each change cancels the pending post and reposts searchRunnable 500 ms later, so it runs
        // only after a 500 ms pause following the last change.
        this.searchText = newText;

        ((FieldControl) this.searchContainer).getContainer().removeCallbacks(this.searchRunnable);
        ((FieldControl) this.searchContainer).getContainer().postDelayed(this.searchRunnable, 500);
        return true;
    }
}
