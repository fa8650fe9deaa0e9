/*
 * Finds the last record of the configured entity under the form's query rules. It does this by
 * inverting every sort order, taking the first row and returning its code column as the flow's
 * return value.
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.rules.OrderList;
import com.pelrizo.more.util.java.rules.QueryRules;

/**
 * flowform to search a code key of last occurrence based on a data query.
 */
public class ChooseLast extends FlowForm {

    public ChooseLast() {
    }

    @Override
    public String getLabel() {
        return setFlowName("chooslast");
    }

    @Override
    public boolean saveAndReturn() {

        QueryRules rules = newRules();

        if (rules.getOrders().size() == 0) {
            rules.addOrderAscending("id");
        }

        // invert order 
        OrderList orders = rules.getOrders();
        // Inverting each order turns the last row into the first, so a count of one is enough.
        // With the default order, ascending id becomes descending and the highest id is returned.
        for (int i = 0; i < orders.size();i++) {
            orders.get(i).invert();
        }

        rules.setCount(1);

        Sequence list = getProfiler().findWhere(entity, rules);

        // When no row matches, returnValue is left unchanged.
        if (list.count() > 0) {
            Dictionary2 record = (Dictionary2) list.get(0);
            returnValue = record.get("code");
        }

        return super.saveAndReturn();
    }

}
