/*
 * Boolean field editor: editable instances show a spinner of localised none/yes/no labels, and
 * read-only ones show a text view. Values arrive as booleans or text and are stored as given,
 * while onRefresh stores "1", "0" or "" read back from the control. setValue writes the stored
 * value into the control, and the spinner's listener calls refreshValue on each selection.
 * onDataChange lets "check" and "uncheck" notifications set the value.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fields.controls.SpinnerControl;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

/**
 * Implements a boolean field editor.
 */
@SuppressWarnings("deprecation")
public class Component01Field extends TextField2 implements NonSearchableField {
	@Override
	public String getLabel() {
		return resolveKey("0000000067");
	}

	@Override
	protected Object createBody() {
		// A read-only field keeps the base body, and onRefresh and setValue then cast it to
		// TextView.
		return isEditable() ? new SpinnerControl(getContext()) : super.createBody();
	}

	@SuppressWarnings("boxing")
	@Override
	public void onInit() {
		// Base initialisation runs first, so context already holds the base body before it is
		// checked and possibly replaced.
		super.onInit();

		// Only editable fields get a spinner; read-only ones keep the base body, which is read as
		// a TextView elsewhere.
		if (isEditable()) {
			// Replaces the body if the base class built something other than a spinner.
			if (!(context instanceof SpinnerControl)) context = createBody();

			final SpinnerControl spinner = (SpinnerControl) context;

			// Item order is [none], yes, no. "none" exists only when the field is not required.
			if (!isRequired()) spinner.addItem(ResourceManager.resolveKey("mbpm-none"));
			// Labels are resolved again at every use; onRefresh and setValue compare and select by
			// these same resolved strings, so they must match the items added here.
			spinner.addItem(ResourceManager.resolveKey("mbpm-yes"));
			spinner.addItem(ResourceManager.resolveKey("mbpm-no"));

			spinner.setOnItemSelectedListener(new BooleanItemSelectListener(this));
		}
	}

	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();

		// Set after super, so it overrides any default the base class assigns.
		defaultFilterRule = "equalifnotempty";
	}

	@Override
	public String toText(Object value) {
		// Unlike setValue, no trimming happens here, so a value of " " goes to
		// ValueUtils.toBoolean instead of showing the none label.
		final String text;

		// A null or empty value shows the "none" label.
		if ((value == null) || (value.toString().length() == 0)) text = ResourceManager.resolveKey("mbpm-none");
		else text = ValueUtils.toBoolean(value) ? ResourceManager.resolveKey("mbpm-yes") : ResourceManager.resolveKey("mbpm-no");

		return text;
	}

	@Override
	public void onDataChange(final String source, final Dictionary2 data) {
		// Base handling runs before the check and uncheck rules.
		super.onDataChange(source, data);

		// "check" sets the given Boolean, or true when none is given. "uncheck" sets the negation,
		// so it defaults to false. Both may apply to the same change.
		if (notifyIfMatch("check", data, source)) setValue(data.get("value") instanceof Boolean ? ((Boolean) data.get("value")).booleanValue() : true);

		if (notifyIfMatch("uncheck", data, source)) {
			// Example: uncheck with Boolean.FALSE gives newValue false, so setValue(true) checks
			// the field.
			final boolean newValue = data.get("value") instanceof Boolean ? ((Boolean) data.get("value")).booleanValue() : true;
			setValue(!newValue);
		}
	}

	@SuppressWarnings("boxing")
	@Override
	public void onRefresh(Dictionary2 data) {
		final String str;

		if (isEditable()) {
			final SpinnerControl spinner = (SpinnerControl) context;

			// A spinner with no selection yields null, which the mapping below turns into the
			// empty value.
			if ((spinner == null) || (spinner.getSelectedItem() == null)) str = null;
			else str = spinner.getSelectedItem().toString();
		} else str = ((TextView) context).getText().toString();

		// Maps the displayed label back by comparing localized text: yes gives "1", no gives "0",
		// anything else (none, or no selection) gives "".
		setValue(ResourceManager.resolveKey("mbpm-yes").equals(str) ? "1" : ResourceManager.resolveKey("mbpm-no").equals(str) ? "0" : "");
	}

	@SuppressWarnings("boxing")
	@Override
	public void setValue(Object aValue) {
		// The value is stored and announced before the control is updated.
		value = aValue;
		onValueChanged(aValue);

		// The required state is recomputed on every set, even when the value is unchanged.
		if (isRequired()) updateRequiredState();

		if (isEditable()) {
			// Each else binds to the nearest if, so a null spinner skips all three branches.
			final SpinnerControl spinner = (SpinnerControl) context;

			// Whitespace-only counts as empty and selects "none".
			if (spinner != null) if ((aValue == null) || aValue.toString().trim().length() == 0) spinner.setSelectedItem(ResourceManager.resolveKey("mbpm-none"));
			else if (ValueUtils.toBoolean(aValue)) spinner.setSelectedItem(ResourceManager.resolveKey("mbpm-yes"));
			else spinner.setSelectedItem(ResourceManager.resolveKey("mbpm-no"));
		} else {
			// The read-only body is taken to be the TextView built by the base createBody.
			final TextView textView = (TextView) context;

			if ((aValue == null) || aValue.toString().trim().length() == 0) textView.setText(ResourceManager.resolveKey("mbpm-none"));
			else if (ValueUtils.toBoolean(aValue)) textView.setText(ResourceManager.resolveKey("mbpm-yes"));
			else textView.setText(ResourceManager.resolveKey("mbpm-no"));
		}
	}
}
