package com.pelrizo.more.channel.field;

import com.pelrizo.java.util.Dictionary2;

/**
 * ValueConverter that also declares list export, integer puts, column order toggling and entry
 * change handling by control id.
 */
public interface MutableConverter extends ValueConverter {
   void exportList(String field);

   void putInteger(String name, int value);

   void toggleOrder(String controlId, String column);

   void onEntryChanged(String controlId, String entryOperation, Dictionary2 entry);
}
