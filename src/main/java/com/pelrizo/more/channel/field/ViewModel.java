package com.pelrizo.more.channel.field;

import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.model.java.HashList;
import com.pelrizo.more.util.java.rules.QueryRules;

/**
 * A view over a set of items with a filter and a level. Editable, visible, required and enabled
 * state is exposed per view, and field-level state is given as code lists.
 */
public interface ViewModel {
   String getCode();

   void reset();

   QueryRules getFilter();

   int getLevel();

   Sequence getItems();

   HashList getRequiredFields();

   HashList getVisibleFields();

   HashList getReadonlyFields();

   boolean isEditable();

   boolean isVisible();

   boolean isRequired();

   boolean isEnabled();

   boolean isNew();

   void setFilter(QueryRules filter);

   void setLevel(int level);

   void setMode(int mode);

   void setCode(String code);

   int getCount();
}
