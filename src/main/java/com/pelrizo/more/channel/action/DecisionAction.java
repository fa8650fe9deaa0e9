/*
 * Picks the next flow step by testing numbered branches in order. saveAndReturn walks jump.0,
 * jump.1 and so on until a jump is missing. Each branch either evaluates its cond formula against
 * the request data, or compares the input value with its case value through compareValues. The
 * first branch that holds gives its jump as the status. When no branch holds, or the matching jump
 * is empty, the default value is used instead.
 */
package com.pelrizo.more.channel.action;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;

public class DecisionAction extends FlowForm
{
	/**
	 * Returns whether v1 relates to v2 as operator t says, and gives false for an unknown
	 * operator. Each branch starts from true and only clears it, so a branch that sets nothing
	 * counts as a match.
	 */
	protected static boolean compareValues(String t,Object v1,Object v2)
	{
		boolean result = true;

		if("equal".equals(t))
		{
			// A string is compared with v2's text, so "5" equals the integer 5.
			if(v1 instanceof String&&v2!=null) result = v1.equals(v2.toString());
			else if(v1 instanceof DateTime)
			{
				// A v2 that cannot become a DateTime is taken as the minimum date, so it only
				// equals a v1 that is itself the minimum.
				if(((DateTime)v1).compareTo(ValueUtils.toDateTime(v2,DateTime.minValue()))!=0) result = false;
			}
			else if(v1 instanceof Boolean) { if(ValueUtils.toBoolean(v1)!=ValueUtils.toBoolean(v2)) result = false; }
			else if(v1!=null&&v2!=null) result = v1.toString().equals(v2.toString());
			else { if(v1!=v2) result = false; }
		}
		else if("notequal".equals(t))
		{
			if(v1 instanceof String&&v2!=null) { if(((String)v1).equals(v2.toString())) result = false; }
			else if(v1 instanceof DateTime)
			{
				if(((DateTime)v1).compareTo(ValueUtils.toDateTime(v2,DateTime.minValue()))==0) result = false;
			}
			else if(v1 instanceof Boolean) { if(ValueUtils.toBoolean(v1)==ValueUtils.toBoolean(v2)) result = false; }
			else if(v1!=null&&v2!=null) { if(v1.toString().equals(v2.toString())) result = false; }
			else { if(v1==v2) result = false; }
		}
		else if("startswith".equals(t)) result = v1!=null&&v2!=null&&v1.toString().startsWith(v2.toString());
		else if("greater".equals(t))
		{
			// Ordering tries numbers first, with NaN marking a side that is not numeric; "10"
			// against "9" therefore compares as 10 > 9 and not as text.
			double n1 = ValueUtils.toDouble(v1,Double.NaN);
			double n2 = ValueUtils.toDouble(v2,Double.NaN);
			if(Double.isNaN(n1)||Double.isNaN(n2))
			{
				// When either side is not numeric, the fallbacks are DateTime order, then lexical
				// order if both are strings; any other pair fails.
				if(v1 instanceof DateTime) { if(((DateTime)v1).compareTo(ValueUtils.toDateTime(v2,DateTime.minValue()))<=0) result = false; }
				else if(v1 instanceof String&&v2 instanceof String) { if((((String)v1).compareTo((String)v2))<=0) result = false; }
				else result = false;
			}
			else { if(!(n1 > n2)) result = false; }
		}
		else if("less".equals(t))
		{
			double n1 = ValueUtils.toDouble(v1,Double.NaN);
			double n2 = ValueUtils.toDouble(v2,Double.NaN);
			if(Double.isNaN(n1)||Double.isNaN(n2))
			{
				if(v1 instanceof DateTime) { if(((DateTime)v1).compareTo(ValueUtils.toDateTime(v2,DateTime.minValue()))>=0) result = false; }
				else if(v1 instanceof String&&v2 instanceof String) { if((((String)v1).compareTo((String)v2))>=0) result = false; }
				else result = false;
			}
			else { if(!(n1 < n2)) result = false; }
		}
		else if("greaterequal".equals(t))
		{
			double n1 = ValueUtils.toDouble(v1,Double.NaN);
			double n2 = ValueUtils.toDouble(v2,Double.NaN);
			if(Double.isNaN(n1)||Double.isNaN(n2))
			{
				if(v1 instanceof DateTime) { if(((DateTime)v1).compareTo(ValueUtils.toDateTime(v2,DateTime.minValue()))<0) result = false; }
				else if(v1 instanceof String&&v2 instanceof String) { if((((String)v1).compareTo((String)v2))<0) result = false; }
				else result = false;
			}
			else { if(!(n1 >= n2)) result = false; }
		}
		else if("lessequal".equals(t))
		{
			double n1 = ValueUtils.toDouble(v1,Double.NaN);
			double n2 = ValueUtils.toDouble(v2,Double.NaN);
			if(Double.isNaN(n1)||Double.isNaN(n2))
			{
				if(v1 instanceof DateTime) { if(((DateTime)v1).compareTo(ValueUtils.toDateTime(v2,DateTime.minValue()))>0) result = false; }
				else if(v1 instanceof String&&v2 instanceof String) { if((((String)v1).compareTo((String)v2))>0) result = false; }
				else result = false;
			}
			else { if(!(n1 <= n2)) result = false; }
		}
		else if("in".equals(t)) { if(v1 instanceof Sequence) result = ((Sequence)v1).contains(v2); else result = v2.toString().contains("'"+v1+"'"); }
		else if("notin".equals(t)) { if(v1 instanceof Sequence) { if(((Sequence)v1).contains(v2)) result = false; } else result = !v2.toString().contains("'"+v1+"'"); }
		else if("isempty".equals(t)) { if(v1!=null&&v1.toString().length()==0); else result = false; }
		else result = false;

		return result;
	}

	@Override
	public String getLabel()
	{
		return setFlowName("decision");
	}

	@Override
	public boolean saveAndReturn()
	{
		// Conditions are evaluated over the request data, so formulas can refer to request values.
		FormulaEvaluator fev = new FormulaEvaluator(context.getRequestData());
		int i = 0;
		String result = null;
		// the first branch whose condition (or case comparison) holds gives the jump target
		while((result=getValue("jump."+i))!=null)
		{
			String cond = getValue("cond."+i);
			if(!StringUtils.isNullOrEmpty(cond))
			{
				// A condition that gives no boolean counts as false, and the next branch is tried.
				if(ValueUtils.toBoolean(fev.evaluate(cond),false)) break;
			}
			else if(compareValues(getValue("type."+i,"equal"),inputValue,getRawValue("case."+i))) break;
			i++;
		}
		setStatus(result!=null&&!"".equals(result)?result:getValue("default"));
		return true;
	}
}
