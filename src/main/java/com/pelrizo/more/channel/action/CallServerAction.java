/*
 * Flow step that sends the form fields to a server call and keeps its results as the step's return
 * value. A failure becomes a translated error and a step back, unless the step is marked optional.
 */
package com.pelrizo.more.channel.action;

import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.StringUtils;

public class CallServerAction extends FlowForm {
    /**
     * Constructor for CallServerAction.
     */
    public CallServerAction() {
        super();
        mode = 0;
    }

    @Override
    public String getLabel() {
        return setFlowName("callserver");
    }

    @Override
    public boolean saveAndReturn() {

        storeFieldsToArgs();

        final ServiceResponse sr = invoke(-1, false);
        if (sr.isSuccess()) {

            returnValue = sr.getResults();

            // When controlDataName is given, the response attributes are also stored under that
            // variable name.
            final String cdName = getValue("controlDataName", null);
            if (cdName != null && cdName.length() > 0) {
                setVariable(cdName, sr.getAttributes(), 1);
            }

        } else {

            if (!getFlag("optional", false)) {

                String errMsg =
                    sr.getDescription();
                // An empty description is replaced by a message key chosen from the status code.
                // Statuses 91 and 5 have their own keys, and all others share a generic one.
                if (StringUtils.isNullOrEmpty(errMsg)) {

                    if (sr.getStatus() == 91) {
                        errMsg = translateMessage("NO_CONNECTIVITY");
                    } else if (sr.getStatus() == 5) {
                        errMsg = translateMessage("INVALID_SESSION");
                    } else {
                        errMsg = translateMessage("mbpm-comm-error");
                    }

                }
                setError(errMsg);
                back();

            }

            // With showErrors off, the context error is cleared, including one set just above.
            if (!getFlag("showErrors", true)) {
                getContext().resetError();
            }

        }

        return super.saveAndReturn();

    }
}
