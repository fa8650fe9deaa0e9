/*
 * Text field for email addresses: in editable mode it uses the email keyboard and checks each
 * address, while in read-only mode it turns addresses into links drawn in the text color.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.text.InputType;
import android.text.util.Linkify;
import android.widget.TextView;

import com.pelrizo.more.util.java.StringUtils;

public class TextField extends TextField2 {

	@Override
	public String getLabel() {
		return resolveKey("0000000085");
	}

	@Override
	public void onInit() {
		super.onInit();
		TextView textView = (TextView) context;
		if (isEditable()) {
			textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		else {
			textView.setLinkTextColor(textColor);
			textView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
		}
	}
	
	@Override
	public boolean isValid() {
		boolean validEmail = true;
		if (isEditable()) {
			String input = getStringValue();
			if (!StringUtils.isNullOrEmpty(input)) {
				if (input.contains(";") || input.contains(","))
					for (String addr : StringUtils.split(input, new char[] {';', ','})) {
						validEmail = StringUtils.isEmail(addr);
						if (!validEmail)
							break;
					}
				else
					validEmail = StringUtils.isEmail(input);
			}
			// Empty input passes the email check, so the parent's rules alone decide it.
			validEmail = super.isValid() && validEmail;
		}
		
		return validEmail;
	}
	
	@Override
	public String toText(Object value) {
		String text = super.toText(value);
		if (isEditable() && !updating && text != null) {
			// While editing and not updating, doubled separators collapse to ";" and any leading
			// or trailing separators are trimmed, so "a;;b," becomes "a;b".
			text = StringUtils.trimChars(StringUtils.replace(StringUtils.replace(
					 StringUtils.replace(StringUtils.replace(text, ";;", ";"), ";,", ";"), ",;", ";"), ",,", ";"), new char[] {';', ','});
		}
		return text;
	}

	@Override
	public void create() {
		// Auto-capitalization and autocorrection are turned off before the parent builds the view.
		properties.put("autocapitalization", false);
		properties.put("autocorrection", false);
		super.create();
	}
}
