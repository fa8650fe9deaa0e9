/*
 * Row comparator that orders two rows by the first sort column only: each row's string under that
 * column is looked up in the sort-context dictionary, and the looked-up values are compared with
 * DataUtil.compare, with the column name attached to the result.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.ComparisonResult;
import com.pelrizo.more.util.java.DataUtil;
import com.pelrizo.more.util.java.RowCompare;
import com.pelrizo.more.util.java.SortColumn;

class SortComparator
    implements RowCompare
{
    final LegacyGridController grid;
    final Dictionary2 sortContext;

    SortComparator(LegacyGridController controller, Dictionary2 dictionary2)
    {
        grid = controller;
        sortContext = dictionary2;
    }

    public ComparisonResult compare(Dictionary2 dictionary2, Dictionary2 dictionary2_1, Sequence sequence)
    {
        // The sort column sequence must hold at least one entry; any later entries are never read.
        SortColumn sortcolumn = (SortColumn)sequence.get(0);
        String s = (String)dictionary2.get(sortcolumn.name);
        String s1 = (String)dictionary2_1.get(sortcolumn.name);
        return new ComparisonResult(DataUtil.compare(sortContext.get(s), sortContext.get(s1)), sortcolumn.name, 0);
    }
}
