/*
 * Keeps a boolean field value that every set coerces to a boolean and that page load sets to true.
 * Before creation the action falls back to the "options" property and the layout defaults to
 * modal. On update, the "action.value" property is published as a channel variable.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class ActionField extends ActionBase {
    @Override
    public String getLabel() {
        return resolveKey("action");
    }

    @Override
    public void onBeforeCreate() {
        super.onBeforeCreate();

        if (StringUtils.isNullOrEmpty(getAction())) {
            action = getStringProperty("options");
        }

        // Modal applies only when neither the generic key nor the action-specific key sets a
        // layout, e.g. "save.layout" for action "save".
        if (StringUtils.isNullOrEmpty(getStringProperty("action.layout")) && StringUtils.isNullOrEmpty(getStringProperty(action + ".layout"))) {
            putValue("action.layout", "modal");
        }
    }

    @Override
    public boolean isValid() {
        // A required field is invalid while its value reads as false, even if the base checks
        // pass.
        if (isRequired() && !ValueUtils.toBoolean(getValue())) {
            return false;
        }
        return super.isValid();
    }

    @Override
    protected void onPageLoad(KernelChannel channel) {
        super.onPageLoad(channel);
        setValue(true);
    }

    @Override
    protected void onUpdate(KernelChannel channel) {
        super.onUpdate(channel);
        if (getProperty("action.value") != null) {
            // The variable name falls back from action.returnName to codeField to the field id.
            channel.setVariableScoped(
                    getStringPropertyOr("action.returnName", getStringPropertyOr("codeField", getId())),
                    getProperty("action.value"), -1
            );
        }
    }

    @Override
    public void setValue(Object value) {
        super.setValue(ValueUtils.toBoolean(value));
    }
}
