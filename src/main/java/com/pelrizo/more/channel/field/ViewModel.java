package com.pelrizo.more.channel.field;

import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.model.java.HashList;
import com.pelrizo.more.util.java.rules.QueryRules;

/**
 * A view over a set of items with a filter and a level. Selection, multi-select, required and enabled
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

   boolean isSelectionEnabled();

   boolean isMultiSelect();

   boolean isRequired();

   boolean isEnabled();

   boolean isLoadEnabled();

   void setFilter(QueryRules filter);

   void setPage(int page);

   void setTotalCount(int count);

   void setCode(String code);

   int getCurrentPage();

   void onExported(String code);
}
