/*
 * Finds the first record of the configured entity under the form's query rules and returns its
 * code column as the flow's return value. When no order is configured, it orders by id ascending.
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.rules.QueryRules;

/**
 * flowform to search a code key of first occurrence based on a data query.
 */
public class ChooseFirst extends FlowForm {

    public ChooseFirst() {
    }

    @Override
    public String getLabel() {
        return setFlowName("choosfirst");
    }

    @Override
    public boolean saveAndReturn() {

        QueryRules rules = newRules();

        if (rules.getOrders().size() == 0) {
            rules.addOrderAscending("id");
        }

        // Only one row is needed. When nothing matches, returnValue keeps whatever it already
        // held.
        rules.setCount(1);

        Sequence list = getProfiler().findWhere(entity, rules);

        if (list.count() > 0) {
            Dictionary2 record = (Dictionary2) list.get(0);
            returnValue = record.get("code");
        }

        return super.saveAndReturn();
    }

}
