package com.pelrizo.more.util.java;

import com.pelrizo.java.util.Sequence;

/**
 * Simple class to join the entries of a list with a delimiter
 * 
 */
public class ListJoiner {
	/**
	 * @return the entries of the list separated by delim, or an empty string
	 *         for a null list
	 */
	public static String join(final Sequence list, String delim) {
		StringBuffer buffer = new StringBuffer();
		if (list != null) {
			for (int i = 0; i < list.count(); i++) {
				// The delimiter goes only between entries, so "a", "b" with "," gives "a,b". A
				// null entry appends "null".
				if(i > 0){
					buffer.append(delim);
				}
				buffer.append(list.get(i));
			}
		}
		return buffer.toString();
	}

}
