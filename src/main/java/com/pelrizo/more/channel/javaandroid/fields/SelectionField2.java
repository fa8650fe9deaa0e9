/*
 * Selection field whose options come from a delimited values or options property. onBeforeCreate
 * parses them into option dictionaries, and onInit feeds them to a ChoiceControl when the field is
 * editable; read-only fields show text in an AutoFitTextView. The value is a string: checkbox
 * selections are joined with valuesSeparator and split on the same separator when set. onRefresh
 * copies the control state into the stored value without touching the view, and isValid does this
 * before validating.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.AutoFitTextView;
import com.pelrizo.more.channel.javaandroid.fields.controls.ChoiceControl;
import com.pelrizo.more.util.java.StringUtils;

public class SelectionField2 extends FieldControl {	
	protected String type;
	protected String valuesSeparator;
	protected Sequence options;

	public SelectionField2() {
		
	}
	
	@Override
	public String getLabel() {
		return "selection";
	}
	
	@Override
	protected Object createBody() { 
		return isEditable() ? new ChoiceControl(getContext()) : new AutoFitTextView(getContext());
	}
	
	@Override
	public void onInit() {
		super.onInit();
		
		if(getBodyView() instanceof ChoiceControl) {
			ChoiceControl control = (ChoiceControl)getBodyView();
			// type is assigned in onBeforeCreate, so onInit must run after it. "radio" maps to 2,
			// "checkbox" to 0, and any other type to 1.
			int choiceType = type.equals("radio") ? 2 : (type.equals("checkbox") ? 0 : 1);
			for(int i=0; i<options.count(); i++) {
				Dictionary2 option = (Dictionary2)options.get(i);
				// Each option dictionary is tagged with this field's id under the name key before
				// it is handed to the control.
				option.put("name", getId());
				control.addOption(choiceType, option);
			}
			
			control.onInit();		
		}	
	}
	
	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();
		type = (String) resolveField("selectionType", "radio");
		String attrSeparator = (String) resolveField("attributeSeparator", "|");
		valuesSeparator = (String) resolveField("valuesSeparator", ";");
		options = new ArrayList();
		// values takes precedence over options; items are split on valuesSeparator (default ";"),
		// and an item is split on attributeSeparator (default "|") only when it contains it.
		for(String item : StringUtils.split(getStringPropertyOr("values", getStringPropertyOr("options", "")), valuesSeparator.toCharArray())) {
			String[] attrs;
			if(item.contains(attrSeparator))
				attrs = StringUtils.split(item, attrSeparator.toCharArray());
			else
				attrs = new String[] { item };
		
			if(attrs.length > 0) {
				Dictionary2 option = new Hashtable();
				// The first attribute becomes code, while value is overwritten on each pass and
				// ends as the translation of the last attribute: "M|Male" gives code M and value
				// translateMessage("Male"), and a plain "Red" gives code Red and value
				// translateMessage("Red").
				for(int i=0; i<attrs.length; i++) {
					if(i == 0) 
						option.put("code", attrs[i]);
					option.put("value", translateMessage(attrs[i]));
				}
			
				options.add(option);
			}
		}		
	}
	
	@Override
	public boolean isValid() {
		onRefresh(null);
		return super.isValid();
	}
	
	@Override
	public void onRefresh(Dictionary2 data) {
		View view = (View)getBodyView();
		if(view != null) {
			Object value = null;
			if(view instanceof ChoiceControl) {
				ChoiceControl control = (ChoiceControl)view;
				switch(type) {
					case "radio":
						value = control.getSelectedItemValue();
						break;
					// Selected values are joined with valuesSeparator, so a and b give "a;b" with
					// the default separator; no selection gives an empty string.
					case "checkbox": 
						value = "";
						java.util.ArrayList selected = control.getSelectedItemsValue();
						for(int i=0;i<selected.size(); i++) {
							if(i > 0)
								value = value + valuesSeparator;
							value = value + (String)selected.get(i);
						}
						break;
					default:
						value = "";
				}
		
			} else if(view instanceof AutoFitTextView) {
				value = ((AutoFitTextView)view).getText();
			}
		
			// The value was read from the control, so it is stored without being pushed back into
			// it; onRefresh runs on worker threads too (validation), where views must not change.
			super.setValue(value);
		}			
	}
	
	@Override
	public void setValue(Object value) {
		super.setValue(value);		
		if(value != null) {
			if(getBodyView() instanceof ChoiceControl) {
				// Only string values update a ChoiceControl; radio passes the split items one at a
				// time, and checkbox passes the whole array.
				if(value instanceof String) {
					ChoiceControl control = (ChoiceControl)getBodyView();			
					String[] items = StringUtils.split((String)value, valuesSeparator.toCharArray());
					if(this.type.equals("radio")) {
						for(String item : items)
							control.setSelectedItem(item);
					} else
						control.setSelectedItem(items);
				}
			} else if(getBodyView() instanceof AutoFitTextView) {
				((AutoFitTextView)getBodyView()).setText(value.toString());
			}				
		}							
	}
		
}
