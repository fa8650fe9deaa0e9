/*
 * Loads all matching records in the configured order and finds the first one whose key column
 * equals the input value. It returns the code of the row before that one, using id ascending as
 * the default order.
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.rules.QueryRules;

/**
 * flowform to search a code key in the row before the first occurrence of the
 * value of the current order based on a query data.
 */
public class ChoosePrevious extends FlowForm {

    public ChoosePrevious() {
    }

    @Override
    public String getLabel() {
        return setFlowName("choosprev");
    }

    @Override
    public boolean saveAndReturn() {

        QueryRules rules = newRules();

        if (rules.getOrders().getCount() == 0) {
            // default order by id
            rules.addOrderAscending("id");

        }

        Sequence list = getProfiler().findWhere(entity, rules);

        int i = 0;
        for (; i < list.count(); i++) {
            Dictionary2 record = (Dictionary2) list.get(i);

            if (record.get(entityKey).equals(inputValue)) {
                break;
            }
        }

        int index = (i - 1);

        // Both bounds are needed. A match at index 0 has no previous row. A failed search leaves i
        // equal to the row count, which would otherwise select the last row. Example: rows A, B
        // and C with a match on B give i equal to 1 and return the code of A.
        if (index >= 0 && i < list.count()) {
            Dictionary2 record = (Dictionary2) list.get(i - 1);

            returnValue = record.get("code");
        }

        return super.saveAndReturn();
    }

}
