/*
 * Starts one or more flows when the form loads: each flow.N code up to the first empty one, then
 * the single flow code. Each flow is started on a form chosen by its layout setting. The layout
 * main reuses the main form. Any other layout creates a new form, which shares this context's
 * variables when mergeVariables is true (the default).
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.SessionListener;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

/**
 * FlowForm that starts the configured flows, each one with its layout.
 */
public class Fork extends FlowForm {

    public Fork() {
    }

    @Override
    public String getLabel() {
        return "fork";
    }

    private void loadFlow(String code, String subContext) {
        KernelChannel flow = null;

        // An unset layout takes the else branch and is passed to createForm as null.
        if ("main".equals(subContext)) {
            flow = context.getChannel().getMainForm();
        } else {
            flow = ValueUtils.toBoolean(getFlowValue("mergeVariables", true))
                    ? context.getChannel().createForm(subContext, (SessionListener) null, context)
                    : context.getChannel().createForm(subContext, (SessionListener) null);
        }

        // When no form is available, the flow is skipped silently.
        if (flow != null) {
            context.getChannel().startFlow(code, (String) null, flow);
        }
    }

    @Override
    public boolean loadEntityState() {

        int index = 0;
        while (!StringUtils.isEmpty(getValue("flow." + index))) {
            loadFlow(getValue("flow." + index), getValue("flow." + index + ".layout"));

            index++;
        }

        if (!StringUtils.isEmpty(getValue("flow"))) {
            loadFlow(getValue("flow"), getValue("flow.layout"));
        }

        return super.loadEntityState();
    }
}
