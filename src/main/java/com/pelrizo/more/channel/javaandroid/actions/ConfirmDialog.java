/*
 * Shows a confirmation while the form loads and turns the answer into the flow status.
 * loadEntityState reads title, message and the ok and cancel flow codes, builds any embedded
 * dialog control via initDialog, and asks the channel for either a two-button confirm or a plain
 * message, keeping the outcome in dialogShown. saveAndReturn then maps dialogShown and the two
 * codes to setStatus, so it relies on loadEntityState having run first.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import android.view.ViewGroup;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fieldviews.MainAndroid;
import com.pelrizo.more.channel.javaandroid.presentation.AbstractFlowView;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.util.java.StringUtils;

public class ConfirmDialog extends FlowForm {
	protected boolean active = true;
	protected boolean dialogShown = false;
	private String okFlowCode;
	private String cancelFlowCode;

	/**
	 * Binds the form's dialog control to the layout's activity, or to the channel's activity when
	 * the layout has none.
	 */
	private void initDialog() {
		// When the form has no control, no dialog view is set up, and only the channel dialog runs.
		FieldControl dlg = (FieldControl) this.findFormControl();

		if (dlg != null) {
			MOREActivity p = ((AbstractFlowView) this.getContext()
					.getLayout()).getActivity();
			if (p == null)
				p = ((MainAndroid) this.getContext().getChannel())
						.getActivity();
			dlg.setContext(p);
			// Creation of the dialog view runs on the layout's UI thread through runOnLayout.
			this.runOnLayout(new ConfirmDialogRunner(this, dlg));
		}
	}

	@Override
	public String getLabel() {
		this.addRequired("message");
		this.putOptional("okflowcode", null);
		this.putOptional("cancelflowcode", null);
		return this.setFlowName("confirm");
	}

	@Override
	public boolean saveAndReturn() {
		// Same fallback as in loadEntityState: with no ok code, the code of the first flow entry
		// is used.
		if (StringUtils.isEmpty(this.okFlowCode)
				&& this.context.getFlowEntries().count() > 0) {
			this.okFlowCode = (String) ((Dictionary2) this.context.getFlowEntries().get(0))
					.get("code");
		}

		// A refused confirm or a missing ok code falls to the cancel code; with neither code set,
		// the status is left as is.
		if (this.dialogShown && this.okFlowCode != null) {
			this.setStatus(this.okFlowCode);
		} else {
			if (this.cancelFlowCode != null)
				this.setStatus(this.cancelFlowCode);
		}

		return true;
	}

	@Override
	public boolean hasFormCode() {
		return false;
	}

	@Override
	public boolean loadEntityState() {
		String title = this.translateMessage(this.getValue("title",
				"mbpm-question"));
		String message = this.translateMessage(this.getValue("message"));
		// Camel-case keys win; the lower-case names declared in getLabel are the fallback.
		this.okFlowCode = this.getValue("okFlowCode");
		if (StringUtils.isEmpty(this.okFlowCode))
			this.okFlowCode = this.getValue("okflowcode");
		this.cancelFlowCode = this.getValue("cancelFlowCode");
		if (StringUtils.isEmpty(this.cancelFlowCode))
			this.cancelFlowCode = this.getValue("cancelflowcode");

		if (StringUtils.isEmpty(this.okFlowCode)
				&& this.context.getFlowEntries().count() > 0) {
			this.okFlowCode = (String) ((Dictionary2) this.context.getFlowEntries().get(0))
					.get("code");
		}

		// parent field for embedding dialog
		ViewGroup parent = null;
		FieldControl dlg = (FieldControl) this.findFormControl();

		this.initDialog();

		// parent stays null when the form has no control, so the channel shows its dialog
		// unembedded.
		if(dlg!=null){
			parent = dlg.getContainer();
		}
		// Two buttons are shown only when both codes exist, and then the answer of confirmWithTypes
		// decides dialogShown.
		if (this.okFlowCode != null && this.cancelFlowCode != null) {
			this.dialogShown = this.context.getChannel().confirmWithTypes(
					message, title, this.getValue("okFlowName"),
					this.getValue("cancelFlowName"), parent);
		} else {
			this.context.getChannel().dispatchMessage(
					message, title, this.getValue("okFlowName"), parent);

			// When either code is missing there is no choice, so the message counts as shown and
			// saveAndReturn uses the ok code if there is one, else the cancel code.
			this.dialogShown = true;
		}

		return true;
	}

	@Override
	public boolean showForm() {
		this.active = false;
		return super.showForm();
	}

	@Override
	public boolean isSyncAllowed() {
		return false;
	}
}
