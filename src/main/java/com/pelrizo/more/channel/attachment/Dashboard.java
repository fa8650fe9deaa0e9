/*
 * Hosts several flows on one form. loadEntityState builds one main-form channel per flow code.
 * showForm runs each channel, points it at this form's layout, registers this form in its flow
 * cache, adds its form control here and records its code. handlesAction answers true only for the
 * recorded codes, and closeForm closes and disposes every channel. loadEntityState must run before
 * showForm and closeForm, which read flowItems, and showForm must run before handlesAction, which
 * reads activeFlowCodes.
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.KernelChannel;

/**
 * Flow form that shows several flows in one form.
 */
public class Dashboard extends FlowForm {
    /**
     * The channels created in loadEntityState, one per flow code, in the order the codes were
     * read.
     */
    protected Sequence flowItems;

    /**
     * The codes of the flows shown by showForm; handlesAction matches against this list.
     */
    protected Sequence activeFlowCodes;

    public Dashboard() {
    }

    @Override
    public String getLabel() {
        return setFlowName("dashboard");
    }

    @Override
    public boolean loadEntityState() {

        flowItems = new ArrayList();

        Sequence codes = getFlowCodes();

        for (int i = 0; i < codes.count(); i++) {
            String code = (String) codes.get(i);

            KernelChannel flow = context.getChannel().createMainForm();
            flow.setFlowCode(code);
            flowItems.add(flow);
        }

        return super.loadEntityState();
    }

    @Override
    public boolean showForm() {
        FormField formField = findFormControl();

        activeFlowCodes = new ArrayList();

        for (int i = 0; i < flowItems.count(); i++) {
            KernelChannel item = (KernelChannel) flowItems.get(i);

            item.run(true);
            // The flow's form is shown on this form's screen.
            item.setLayout(context.getLayout());
            // Each flow's cache maps the flow's own code to this dashboard.
            item.flowCache.put(item.getFlow().getCode(), this);

            formField.addField(item.getFlow().findFormControl());

            activeFlowCodes.add(item.getFlow().getCode());
        }

        return super.showForm();
    }

    @Override
    public boolean closeForm() {
        for (int i = 0; i < flowItems.count(); i++) {
            KernelChannel item = (KernelChannel) flowItems.get(i);

            if (item.getFlow() != null) {
                item.getFlow().closeForm();
            }

            // The screen is the dashboard's own: disposing the flow must not destroy it.
            item.setLayout(null);
            getContext().getChannel().disposeKernel(item);
        }

        return super.closeForm();
    }

    protected Sequence getFlowCodes() {

        Sequence result = new ArrayList();

        int i = 0;
        // Configured codes are read as flow.0, flow.1 and so on, up to the first missing index.
        while (getValue("flow." + i) != null) {
            result.add(getValue("flow." + i));
            i++;
        }

        // no configured flows: use the flows of all modules
        if (result.count() == 0) {
            // Each module entry must hold a flows sequence of dictionaries that each have a code;
            // codes are collected in menu order.
            Sequence modules = context.getChannel().getVisibleMenu(16, 0);

            for (i = 0; i < modules.count(); i++) {
                Sequence flows = (Sequence) ((Dictionary2) modules.get(i)).get("flows");

                for (int f = 0; f < flows.count(); f++) {
                    result.add(((Dictionary2) flows.get(f)).get("code"));
                }
            }
        }

        return result;
    }

    @Override
    public boolean handlesAction(String code) {

        boolean result = false;

        // The match is exact and case-sensitive, and the first hit ends the search.
        for (int i = 0; i < activeFlowCodes.count(); i++) {
            if (code.equals((String) activeFlowCodes.get(i))) {
                result = true;
                break;
            }
        }

        return result;
    }
}
