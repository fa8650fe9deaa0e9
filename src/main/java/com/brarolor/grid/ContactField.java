/*
 * Reference field that can also pick contacts from the device address book. When the current
 * entity is "Android Address Book", lists come from the "contacts" connector using the last search
 * text, and a chosen contact becomes the local record with the same external id; otherwise the
 * base reference behaviour applies. startSearch stores the text that loadCurrentList later reads.
 */
package com.brarolor.grid;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.RefField;
import com.pelrizo.more.channel.javaandroid.presentation.PresentationHolder;
import com.pelrizo.more.channel.connector.ConnectorRegistry;
import com.pelrizo.more.util.java.StringUtils;

public class ContactField extends RefField {
    /**
     * Starts empty; loadCurrentList checks the external ids of returned rows against it.
     */
    protected Sequence selectedContacts = new ArrayList();
    protected Dictionary2 contactQuery;
    protected String searchText2;

    @Override
    public void onBeforeCreate() {
        super.onBeforeCreate();

        // Only the "contact" entity gets the two fixed source choices; other entities keep the
        // choices set by super.onBeforeCreate().
        if ("contact".equals(this.refEntity)) {
            this.choices = new ArrayList(new Object[]{
                    translateMessage("Brarolor"),
                    translateMessage("Address Book")
            });
        }
    }

    @Override
    public Sequence loadCurrentList() {
        Sequence ret;
        // The request asks for the first 20 matches from index 0, adds the search text only when
        // it is non-empty, and passes the page layout.
        if ("Android Address Book".equals(this.currentEntity)) {
            this.contactQuery = new Hashtable();
            Dictionary2 request = new Hashtable();

            if (!StringUtils.isEmpty(this.searchText2)) {
                request.put("searchText", this.searchText2);
            }

            request.put("startingIndex", 0);
            request.put("count", 20);
            request.put("layout", this.page.getContext().getLayout());

            ret = (Sequence) ConnectorRegistry.execute("contacts", "getContacts", request);
            // formatContacts edits the rows in place, so its return value is not needed here.
            formatContacts(ret);
            Sequence validContacts = new ArrayList();

            if (ret != null) {
                for (int i = 0; i < ret.count(); i++) {
                    Dictionary2 row = (Dictionary2) ret.get(i);

                    if (getSelectedContacts().contains(row.get("externalId"))) {
                        validContacts.add(row);
                    }
                }
            }
        } else {
            ret = super.loadCurrentList();
        }

        return ret;
    }

    public Sequence getSelectedContacts() {
        return this.selectedContacts;
    }

    protected Sequence formatContacts(Sequence data) {
        Sequence ret = data;
        String format = getProperty("format");
        // With null data or no "format" property the rows are returned untouched; otherwise only
        // non-null values of the first column are rewritten through the format.
        if (data != null && !StringUtils.isEmpty(format)) {
            String colName = getColumnNames()[0];

            for (int i = 0; i < data.count(); i++) {
                Dictionary2 row = (Dictionary2) data.get(i);
                Object value = row.get(colName);
                if (value != null) {
                    value = PresentationHolder.resolve(format, this.page.getKernel(), value, this.formValues);
                    row.put(colName, value);
                    data.set(i, row);
                }
            }
        }

        return ret;
    }

    @Override
    protected void startSearch(String searchText) {
        // Stored before super.startSearch() so loadCurrentList can read it if the search loads
        // contacts.
        this.searchText2 = searchText;
        super.startSearch(searchText);
    }

    @Override
    public void setValue(Object value) {
        if ("Android Address Book".equals(this.currentEntity)) {
            // The value must be a dictionary carrying "externalId"; only the first local record of
            // the reference entity with that id is used, and its "code" becomes the value, while
            // no match leaves the value unchanged.
            String extId = (String) ((Dictionary2) value).get("externalId");
            Sequence results = this.dataSource.findByField(this.refEntity, "externalId", extId, 1);

            if (results.count() > 0) {
                Dictionary2 row = (Dictionary2) results.get(0);

                Object code = row.get("code");
                setValueInternal(code);
            }

            // Reset even when no record matched, so the next value goes through the base handling.
            this.currentEntity = this.refEntity;
        } else {
            super.setValue(value);
        }
    }
    
}
