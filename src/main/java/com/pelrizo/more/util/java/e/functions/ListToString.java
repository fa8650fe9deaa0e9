/*
 * Implements list-to-string, joining a Sequence into one string through StringUtils.join. An
 * optional second argument picks a format: 'in-format' renders an empty list as two single quotes,
 * 'column-format' joins with ';', and any other value keeps the plain join. A null list gives an
 * empty string, and any exception while joining is logged at debug level and also gives an empty
 * string.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.expression.Operation;

/**
 * Function: list-to-string
 * Usage:  (list-to-string <list> [list-format])
 * Exemple: (list-to-string (list 'a' 'b' 'c')) ;
 *  
 * Alias: list-to-string
 */
public class ListToString implements Operation{
	@Override
	public String[] getAliases(){
		return new String[]{"list-to-string"};
	}

	private static Logger log = new Logger();
	
	@Override
	@SuppressWarnings("unchecked")
	public Object execute(Dictionary2 context, Object[] arguments)
	{			
		if(arguments.length!=1 && arguments.length!=2) throw sneakyThrow(new Exception("Invalid arguments. Usage: (list-to-string <list> [list-format])"));
		
		Sequence list = (Sequence)arguments[0];
	
		int format = 0;
		
		if(arguments.length==2)
		{
			String f = (String)arguments[1];
			// A format name matching neither string leaves format at 0, the plain join.
			if(f.equals("in-format"))
				format = 1;
			if(f.equals("column-format"))
				format = 2;
				 
		}
	
		
		
			try
			{	
				if(list==null)
					return "";
				
				switch(format)
				{
					case 1:
						if(list.count()==0)
							return "''";
						else
							return StringUtils.join(list);
					case 2:
						return StringUtils.join(list,";");
					default:
						return StringUtils.join(list);
				}
			}
			catch(Exception e){Logger.debug(log, "evaluate");}
		return "";
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
