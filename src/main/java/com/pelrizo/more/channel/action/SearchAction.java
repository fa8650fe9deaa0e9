/*
 * Search form that turns the values entered in its fields into query rules for a result container,
 * the last child of the form control. init adds a search button just before that container, and
 * showForm can hide the container on the first rendering. convert rebuilds the container's filter
 * from the field values unless putInteger has marked a rebuild pending, then clears both flags.
 * firstBuild decides whether field values come from the step's configured values or from the live
 * fields.
 */
package com.pelrizo.more.channel.action;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.ViewModel;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.OrderList;
import com.pelrizo.more.util.java.rules.QueryRules;

public abstract class SearchAction extends FlowForm
{
	/**
	 * Set by putInteger; while true, the next convert leaves the current filter untouched.
	 */
	protected boolean needsRebuild;
	/**
	 * True until the first convert; while set, getFieldValue reads configured values instead of
	 * live ones.
	 */
	private boolean firstBuild;
	protected FormField searchButton;
	/**
	 * The result view, cast to ViewModel in convert and applyFilter.
	 */
	public FormField searchContainer;

	protected SearchAction()
	{
		needsRebuild = false;
		firstBuild = true;
		allowSyncDefault = true;
	}

	@Override
	public void putInteger(String key,int value)
	{
		super.putInteger(key,value);
		needsRebuild = true;
	}

	@Override
	public String getLabel()
	{
		return setFlowName("search");
	}

	@Override
	public boolean showForm()
	{
		FormField p = null;
		int mode = 0;
		// without "buildfirstlist" the result list is kept out of the first rendering
		if(firstBuild&&!getFlag("buildfirstlist",true)) { p = searchContainer.getParentField(); p.getFields().remove(searchContainer); mode = searchContainer.getMode(); searchContainer.setMode(5); }
		// After rendering, the container is added back to its parent and its previous mode
		// restored.
		boolean result = super.showForm(); if(p!=null) { p.addField(searchContainer); searchContainer.setMode(mode); }
		return result;
	}

	@Override
	public ServiceResponse convert(Object dataFromServer2)
	{
		if(!needsRebuild)
		{
			// The new rules start from the container's properties and keep its current fields,
			// distinct flag and orders.
			QueryRules cr = new QueryRules(searchContainer.copyProperties());
			cr.setFields(((ViewModel)searchContainer).getFilter().getFields());
			cr.setDistinct(((ViewModel)searchContainer).getFilter().isDistinct());
			OrderList ol = ((ViewModel)searchContainer).getFilter().getOrders();
			// Inserting backwards at position 0 keeps the container's orders first and in their
			// order; e.g. a, b go in as b then a, giving a, b ahead of any others.
			for(int j=ol.getCount()-1;j>=0;j--) cr.getOrders().insert(0,ol.get(j));
			for(int i=0;i<fields.count();i++)
			{
				FormField field = (FormField)fields.get(i);
				if(field.isAlwaysValid()||"0000000136".equals(field.getParentField().getType())) continue;
				String codeField = field.getProperty("codeField");
				
				String queryType = getQueryType(field);
				Object value = getFieldValue(field);
				
				// Only fields with a codeField and a non-empty value add a condition; empty
				// strings are ignored.
				if(codeField!=null&&value!=null&&(!(value instanceof String)||((String)value).length()>0)) addCondition(cr,codeField,queryType,value);
			}
			applyFilter(cr);
			// After the first build, the stored fieldsValue is dropped and each field's current
			// value is copied under its code, except fields inside the container.
			if(!firstBuild) 
			{	
				removeValue("fieldsValue");
				for(int i=0;i<fields.count();i++)
				{
					FormField field = (FormField)fields.get(i);
					if(field.isAlwaysValid()||field.getParentField()==searchContainer) continue;
					this.setValue(field.getProperty("code"),field.getValue());
				}
			}
		}
		needsRebuild = false;
		firstBuild = false;
		return super.convert(dataFromServer2);
	}

	@Override
	public void init(Dictionary2 dataFromServer2,KernelChannel kc)
	{
		super.init(dataFromServer2,kc);
		
		// The button is only created when a form control exists.
		if(this.findFormControl()!=null)
		{
			Dictionary2 p = new Hashtable(); p.put("code","SearchButton"); p.put("type","0000000102");
			this.searchButton = createField(p);
			this.searchButton.setMode(1);
			FormField parent = this.findFormControl();
			// the button goes before the last child, which is the result container
			this.searchButton.setParent(parent); parent.getFields().insert(parent.getFields().count()-1,this.searchButton);
			fields.add(this.searchButton);
			// The insert keeps the container last, so it can be read back from the end.
			this.searchContainer = (FormField)parent.getFields().get(parent.getFields().count()-1);
		}
	}

	/**
	 * Paging is reset to page 1 so a new filter starts on the first page.
	 */
	protected void applyFilter(QueryRules cr) { ((ViewModel)this.searchContainer).setPage(1); ((ViewModel)this.searchContainer).setFilter(cr); }

	protected void addCondition(QueryRules cr,String codeField,String queryType,Object value) { cr.add(codeField,queryType,value); }

	/**
	 * Order of lookup: the field's queryType property, then the step value code.type, then
	 * FIELD_SPECIFIC for fields of type 0000000068 and DEFAULT for all others.
	 */
	protected String getQueryType(FormField field)
	{
		String defaultType = ComparisonType.DEFAULT.toString();
		if("0000000068".equals(field.getType())) defaultType = ComparisonType.FIELD_SPECIFIC.toString();
		String queryType = field.getProperty("queryType");
		if(StringUtils.isNullOrEmpty(queryType)) queryType = getValue(field.getProperty("code")+".type",defaultType);
		return queryType;
	}

	/**
	 * On the first build, prefers the step value named by the field code, else fieldsValue with
	 * the codeField or code; later builds use the field's live value.
	 */
	protected Object getFieldValue(FormField field)
	{
		Object value = null;
		if(this.firstBuild)
		{
			if(hasValue(field.getProperty("code"))) value = getRawValue(field.getProperty("code"));
			else
			{
				String codeField = field.getProperty("codeField");
				value = getRawValue("fieldsValue."+(StringUtils.isNullOrEmpty(codeField)?field.getProperty("code"):codeField));
			}
		}
		else value = field.getValue();
		return value;
	}

}
