/*
 * Converts any value into a ServiceResponse; MutableConverter extends it with editing operations.
 */
package com.pelrizo.more.channel.field;

import com.pelrizo.more.util.java.ServiceResponse;

public interface ValueConverter {
   ServiceResponse convert(Object value);
}
