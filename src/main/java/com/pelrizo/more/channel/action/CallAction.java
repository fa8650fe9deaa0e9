/*
 * Flow step that either opens a layout as a separate form channel or pushes another flow onto the
 * context. loadEntityState must run first, because it reads the "flow" and "layout" values that
 * showForm and saveAndReturn branch on. A non-empty layout switches the action to its form path.
 */
package com.pelrizo.more.channel.action;

import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.SessionListener;
import com.pelrizo.more.util.java.StringUtils;

public class CallAction extends FlowForm {

	private String flowName2;
	private String layoutName;
	private boolean hasLayout;
	
	@Override
	public String getLabel() {
		return setFlowName("call");
	}

	@Override
	public boolean saveAndReturn() {

		if (!hasLayout) {
			// Without a layout, the target flow runs in the current context instead.
			context.pushFlow(flowName2);
		}
		return super.saveAndReturn();

	}

	@Override
	public boolean hasFormCode() {
		return hasLayout;
	}

	@Override
	public boolean loadEntityState() {

		flowName2 = getValue("flow");
		layoutName = getValue("layout");
		hasLayout = !StringUtils.isNullOrEmpty(layoutName);

		return super.loadEntityState();

	}

	@Override
	public FormField findFormControl() {
		return null;
	}

	@Override
	public boolean showForm() {

		boolean res;
		if (hasLayout) {
			final KernelChannel c = getContext().getChannel().createForm(layoutName, (SessionListener) null,
					getContext());
			// Unless this flag is set, destroying the new layout runs TerminationHandler, which
			// registers the context again.
			if (!getFlag("hasActionTermination")) {
				c.getLayout().setOnDestroy(new TerminationHandler(this));
			}
			// The new form channel is registered under the target flow name.
			getContext().getChannel().registerChannel(flowName2, c);
			res = true;
		} else {
			res = super.showForm();
		}

		return res;

	}
}
