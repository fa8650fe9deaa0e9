package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.expression.Operation;

/**
 * Function: List
 * Usage:  (list <value 1> <value 2> [ <value n> ])
 * Exemple: (list 'super' 'utilizador') ;
 *  
 * Alias: list
 */
public class List2 implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"list"};
	}
		
	@Override
	public Object execute(Dictionary2 context, Object[] arguments)
	{			
		// Keeps the argument order and includes null arguments; no arguments give an empty list.
		Sequence r = new ArrayList();
		for(int i =0;i<arguments.length;i++)
			r.add(arguments[i]);
		return r;
	}
}
