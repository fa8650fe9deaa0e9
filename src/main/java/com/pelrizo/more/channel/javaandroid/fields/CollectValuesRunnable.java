/*
 * Gathers the values entered in a field tree into the captured dictionary and validates them with
 * a formula evaluator. Only when every check passes is the dictionary handed to the callback and
 * the owner's dialog dismissed.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.ObjectQueue;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;

class CollectValuesRunnable implements Runnable
{
    final Dictionary2 values;
    final FieldControl field;
    final AbstractListField owner;
    final Consumer callback;

    CollectValuesRunnable(final AbstractListField _owner, final Dictionary2 values1, final FieldControl field1, final Consumer callback1)
    {
        super();
        owner = _owner;
        values = values1;
        field = field1;
        callback = callback1;
    }

	@Override
	public void run()
	{
	    Dictionary2 variables = owner.getPage().getContext().getRequestData();
	    // Exposing the dictionary as "fieldsValue" lets validation formulas reference the
	    // collected values, which are all filled in before any validation runs.
	    variables.put("fieldsValue", this.values);
        
		FormulaEvaluator formulaEval = new FormulaEvaluator(variables);
		Sequence validateFields = new ArrayList();
		
		// Breadth-first walk: fields reporting isAlwaysValid are queued so their own children get
		// read, while other fields are read as values.
		ObjectQueue fieldQueue = new ObjectQueue();
		fieldQueue.enqueue(this.field);
		while (fieldQueue.count() > 0)
		{
		    FieldControl inspectField = (FieldControl)fieldQueue.dequeue();

			Sequence formFields = inspectField.getFields();
    		for(int fieldIndex = 0; fieldIndex < formFields.count(); fieldIndex++)
    		{
    			FormField subField = (FormField)formFields.get(fieldIndex);
    			
    			if (subField.isAlwaysValid())
    			{
    			    fieldQueue.enqueue(subField);
    			}
    			else
    			{
        			// make sure the values are updated
        			subField.update();

        			String codeField = subField.getProperty("codeField");
        			Object fieldValue = subField.getValue();
        			
        			variables.put(subField.getId(), fieldValue);
        			
        			// Every field that is read is visible to formulas by its id, but only fields
        			// with a codeField are stored in the dictionary and validated.
        			if (codeField != null)
        			{
        				this.values.put(codeField, fieldValue);
        				validateFields.add(subField);
        			}
    			}
    		}
		}
        
		// Validation stops at the first failure, refreshes that field and returns, leaving the
		// dialog open without calling the callback.
		for (int index = 0; index < validateFields.count(); index++)
		{
		    FormField fieldControl = (FormField)validateFields.get(index);
			if (!fieldControl.validate(formulaEval))
			{
				fieldControl.onLayout();
				fieldControl.onRefreshState();
				return;
			}
		}
		
		callback.accept(this.values);
		owner.dialog.dismiss();
	}
}
