/*
 * Form field that lets the user pick from a fixed list of values, shown as radio buttons,
 * checkboxes or, by default, a spinner, depending on the displaytype property. onBeforeCreate
 * reads the display and render types and makes valueMap; createBody builds the control and hooks
 * up a listener; onInit fills the control from the values property and maps each displayed text
 * back to its raw value. User changes come back through the listeners to update, and onRefresh
 * reads the selection and maps it back through valueMap. setValue raises updatingView while it
 * writes into the control so the listeners do not call back.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.os.Looper;
import android.view.View;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.database.LocalizedPresentation;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.CheckBoxGroup;
import com.pelrizo.more.channel.javaandroid.fields.controls.RadioFieldGroup;
import com.pelrizo.more.channel.javaandroid.fields.controls.SpinnerControl;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class SelectField extends FieldControl 
{
	@Override
	public String getLabel() 
	{
		return resolveKey("stringfromset");
	}
	protected String displayType,renderType;
	protected Dictionary2 valueMap;
	/**
	 * True only while setValue writes into the control; the three listeners check it so that they
	 * do not start another update.
	 */
	protected boolean updatingView=false;
	@Override
	protected Object createBody() 
	{
		Object v;
		if (StringUtils.areEqual(displayType,"radiobuttons"))
		{
			// defaultValueIndex falls back to "1" when the property is absent.
			RadioFieldGroup rg=new RadioFieldGroup(getContext(),textColor,ValueUtils.toInt(getStringPropertyOr("defaultValueIndex","1")));
			rg.setOnCheckedChangeListener(new RadioChangeListener(this));
			v=rg;
		}
		else if (StringUtils.areEqual(displayType,"checkboxes"))
		{
			CheckBoxGroup cg=new CheckBoxGroup(getContext(),textColor);
			cg.setOnCheckedChangeListener(new CheckChangeListener(this));
			v=cg;
		} 
		else
		{
			SpinnerControl spinner=new SpinnerControl(getContext());
			spinner.setOnItemSelectedListener(new ItemSelectListener(this));
			v=spinner;
		}
		return v;
	}
	@Override
	public void onInit() 
	{
		attached = true;
		View body=(View)this.context;
		Object values=getRawProperty("values");
		if (values!=null)
		{
			Sequence valuesSequence;
			// Optional empty first entry for the spinner
			if(body instanceof SpinnerControl){
				// hasEmpty defaults to false. When true, the spinner gets a leading entry built
				// from toText(""), and that entry is not put into valueMap.
				if(ValueUtils.toBoolean(getRawProperty("hasEmpty"), false)){
					((SpinnerControl) body).addItem(toText(""));
				}
			}
			if (values instanceof Sequence)
			{
				valuesSequence=(Sequence)values;
			}
			else if (values instanceof String)
			{
				// A string list is split on commas with no trimming, so "a, b" gives the items "a"
				// and " b".
				valuesSequence=new ArrayList(((String)values).split(","));
			}
			else
			{
				// Any other type must be an object array, or this cast throws.
				valuesSequence=new ArrayList((Object[])values);
			}
			for(int i=0;i<valuesSequence.count();i++)
			{
				Object item=valuesSequence.get(i);
				String text=toText(item);
				// Relies on valueMap from onBeforeCreate, so onBeforeCreate must run before onInit.
				valueMap.put(text, item);
				((SelectionView)body).addItem(text);
			}
		}
		((SelectionView)body).setRenderType(renderType);
		updateEnabledState();
	}
	@Override
	public void onBeforeCreate()
	{
		super.onBeforeCreate();
		displayType=getStringPropertyOr("displaytype","combobox");
		renderType=getStringPropertyOr("rendertype", "vertical");
		valueMap=new Hashtable();
	}
	@Override
	public void onRefreshState() 
	{
		// The view is only touched on the main thread; from other threads an ErrorTask is posted
		// to do it there.
		if (Thread.currentThread().equals(Looper.getMainLooper().getThread()))
		{
			((SelectionView)context).setError(errorMessage);
		}
		else
		{
			postLater(new ErrorTask(this));
		}
	}
	@Override
	public String toText(Object 	value)
	{
		if (ValueUtils.toBoolean(getRawProperty("hideContent")))
		{
			return "";
		}
		String format=getProperty("format");
		// hideContent takes precedence and yields empty text; format applies only to a non-null
		// value whose text is non-empty.
		if (value!=null && format!=null && format.length()>0 && value.toString().length()>0)
		{
			return LocalizedPresentation.resolve(format, page.getKernel(), value.toString(), formValues);
		}
		return super.toText(value);
	}
	@Override	
	public void onRefresh(Dictionary2 formValues)
	{
		super.onRefresh(formValues);
		if (context!=null)
		{
			Object v=((SelectionView)context).getSelectedItems();
			// The selection is displayed text; valueMap turns it back into the raw value, and a
			// selection missing from the map is stored as it is.
			setValue(valueMap.contains(v)?valueMap.get(v):v);
		}
	}	
	@Override
	public void setValue(Object value)
	{
		super.setValue(value);
		View body=(View)this.context;
		updatingView=true;
		// Only the three known controls take the selection, which is matched by the field's string
		// value.
		if (body!=null && (body instanceof RadioFieldGroup || body instanceof CheckBoxGroup || body instanceof SpinnerControl))
		{
			((SelectionView)body).setSelectedItem(getStringValue());
		}
		updatingView=false;
	}
}
