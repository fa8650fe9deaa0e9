package com.pelrizo.more.channel.field;

import com.pelrizo.java.util.Dictionary2;

/**
 * A converter whose code and named inputs are set before convert is called.
 */
public interface MutableConverter extends ValueConverter {
   void setCode(String code);

   void putInteger(String name, int value);

   void putString(String name, String value);

   void putRecord(String name, String key, Dictionary2 record);
}
