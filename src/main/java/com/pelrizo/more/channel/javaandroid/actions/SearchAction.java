/*
 * Flow action that wires the form's ViewModel field to its search input at init: the search input
 * becomes the ViewModel's filter and is hidden.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.ViewModel;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;

public class SearchAction extends FlowForm
{
	@Override
	public String getLabel() {
		return setFlowName("search");
	}

	public void init(Dictionary2 row, KernelChannel ch)
	{
		super.init(row, ch);

		FormField form = findFormControl();

		FieldControl searchable = null;
		FieldControl viewModel = null;

		FieldControl f;

		// Each later field overrides the earlier one, so the last ViewModel field and the last
		// other field are paired. If either is missing, nothing is changed.
		for(int i=0; i<form.getFields().count(); i++)
		{
			f = (FieldControl) form.getFields().get(i);

			if(f instanceof ViewModel)
				viewModel = f;
			else
				searchable = f;
		}

		if(searchable != null && viewModel != null)
		{
			viewModel.putValue("filter", searchable.getId());
			viewModel.putValue("filterType", getFlowValue("filterType", "inline"));

			searchable.putValue("visible", "false");
			searchable.updateMode();

			viewModel.onBeforeCreate();
			searchable.onBeforeCreate();
		}
	}
}
