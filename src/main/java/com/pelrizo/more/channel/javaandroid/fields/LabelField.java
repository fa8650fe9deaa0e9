package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.TextView;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.StringUtils;

public class LabelField extends LinkField {

    @Override
    public String getLabel() {

        return super.resolveKey("0000000100");
    }

    @Override
    public void onInit() {

        super.onInit();

        TextView control = (TextView) context;

        control.setText(getName());
        // A tap on the label fires its action through TextFieldClickListener.
        control.setOnClickListener(new TextFieldClickListener(this));
    }

    @Override
    public String getStringValue() {

        // With no value the label shows its name, which onInit put there.
        String text = super.getStringValue();
        return StringUtils.isNullOrEmpty(text) ? getName() : text;
    }

    @Override
    public void initFromProperties(Dictionary2 resource, Dictionary2 state, FlowForm form, Dictionary2 parent) {

        // Put into the resource before super.initFromProperties() so the value is present when the resource is
        // passed on.
        resource.put("labelStyleType", "0000000151");

        super.initFromProperties(resource, state, form, parent);
    }
}
