/*
 * Shows a message either as a channel dialog or as a small form, the mode being set by init before
 * the base init runs. In dialog mode, loadEntityState reads the title, message and flow codes,
 * prepares the first form control for display, then shows a confirm or a plain message;
 * saveAndReturn later turns the outcome into a flow status. In form mode, showForm builds a
 * container holding a text field, and closeForm removes both again.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import android.view.ViewGroup;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.action.MessageAction;
import com.pelrizo.more.channel.javaandroid.fields.TextField2;
import com.pelrizo.more.channel.javaandroid.fields.VerticalFieldGroup;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fieldviews.MainAndroid;
import com.pelrizo.more.channel.javaandroid.presentation.AbstractFlowView;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.util.android.SettingsReader;
import com.pelrizo.more.util.java.StringUtils;

/**
 * Runs in one of two modes, chosen in init from "useDialogMessageFlows" (default true): a
 * channel dialog that sets a flow status, or a form holding one message text field.
 */
public class MessageDialog extends MessageAction {

    /**
     * Flow status applied when the dialog ends with the accepting outcome; it falls back to the
     * code of the first flow entry.
     */
    private String okFlowCode;
    private String cancelFlowCode;
    /**
     * Outcome of the dialog: the confirm's return value when both flow codes exist, otherwise true
     * after a plain message.
     */
    protected boolean dialogWithFlows;
    protected VerticalFieldGroup messageContainer;
    protected TextField2 messageField;
    protected boolean useDialogFlows;

    public MessageDialog() {
        this.useDialogFlows = false;
    }

    private void initializeView() {
        // Nothing happens when the form has no fields. The layout's activity is preferred, and the
        // channel's activity is used when it is null.
        FieldControl control = (FieldControl) findFormControl();
        if (control != null) {
            MOREActivity activity = ((AbstractFlowView) getContext().getLayout()).getActivity();
            MOREActivity moreActivity;
            if (activity == null) {
                moreActivity = ((MainAndroid) getContext().getChannel()).getActivity();
            } else {
                moreActivity = activity;
            }
            control.setContext(moreActivity);
            runOnLayout(new DialogPopulateTask(this, control));
        }
    }

    public boolean saveAndReturn() {
        if (this.useDialogFlows) {
            // Example: okFlowCode "A", cancelFlowCode "B" and a confirm that returned false set
            // status "B". The method returns true in both modes.
            if (StringUtils.isEmpty(this.okFlowCode) && this.context.getFlowEntries().count() > 0) {
                this.okFlowCode = (String) ((Dictionary2) this.context.getFlowEntries().get(0)).get("code");
            }
            if (this.dialogWithFlows && this.okFlowCode != null) {
                setStatus(this.okFlowCode);
            } else if (this.cancelFlowCode != null) {
                setStatus(this.cancelFlowCode);
            }
        }
        return true;
    }

    /**
     * A form code is reported only in form mode.
     */
    public boolean hasFormCode() {
        return !this.useDialogFlows;
    }

    public boolean loadEntityState() {
        if (this.useDialogFlows) {
            String title = translateMessage(getValue("title", getContext().getChannelConfig().getTitle()));
            String message = translateMessage(getValue("message"));
            this.okFlowCode = getValue("okFlowCode");
            // The camelCase key wins; the lowercase key is read only when the first is empty.
            if (StringUtils.isEmpty(this.okFlowCode)) {
                this.okFlowCode = getValue("okflowcode");
            }
            this.cancelFlowCode = getValue("cancelFlowCode");
            if (StringUtils.isEmpty(this.cancelFlowCode)) {
                this.cancelFlowCode = getValue("cancelflowcode");
            }
            if (StringUtils.isEmpty(this.okFlowCode) && this.context.getFlowEntries().count() > 0) {
                this.okFlowCode = (String) ((Dictionary2) this.context.getFlowEntries().get(0)).get("code");
            }
            ViewGroup vg = null;
            // The control is looked up before initializeView so its container can be passed to the
            // channel along with the message; vg stays null when the form has no fields.
            FieldControl control = (FieldControl) findFormControl();
            initializeView();
            if (control != null) {
                vg = control.getContainer();
            }
            if (this.okFlowCode != null && this.cancelFlowCode != null) {
                this.dialogWithFlows = this.context.getChannel().confirmWithTypes(message, title, getValue("okFlowName"), getValue("cancelFlowName"), vg);
            } else {
                this.context.getChannel().dispatchMessage(message, title, getValue("okFlowName"), vg);
                this.dialogWithFlows = true;
            }
            return true;
        }
        return super.loadEntityState();
    }

    public boolean showForm() {
        if (!this.useDialogFlows) {
            Dictionary2 params = new Hashtable();
            params.put("type", "0000000133");
            params.put("code", "messageContainer");
            // Both new fields go into this.fields so closeForm can remove them. The container is
            // added first, so findFormControl returns it when fields started empty, and the
            // container also receives the text field through addField.
            this.messageContainer = (VerticalFieldGroup) createField(params);
            this.fields.add(this.messageContainer);

            params = new Hashtable();
            params.put("size", 250);
            params.put("type", "0000000068");
            params.put("editable", "0000000142");
            params.put("required", 0);
            params.put("code", "message");
            this.messageField = (TextField2) createField(params);
            this.fields.add(this.messageField);
            this.messageContainer.addField(this.messageField);

            this.messageContainer.onBeforeCreate();
            return this.context.showFormFlow(this);
        }
        return true;
    }

    public FormField findFormControl() {
        if (this.fields.count() > 0) {
            return (FormField) this.fields.get(0);
        }
        return null;
    }

    public boolean validate() {
        return true;
    }

    public void init(Dictionary2 row, KernelChannel channel) {
        this.useDialogFlows = SettingsReader.getBoolean("useDialogMessageFlows", true);
        super.init(row, channel);
    }

    public boolean closeForm() {
        // In form mode, the fields added by showForm are removed before the base closeForm.
        if (!this.useDialogFlows) {
            this.fields.remove(this.messageContainer);
            this.fields.remove(this.messageField);
        }
        return super.closeForm();
    }
}
