/*
 * Supplies the picker dialog's rows, reusing the standard list item view and placing each entry's
 * icon to the left of its label.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Lists the files with icons.
 *
 */
class FileListAdapter extends ArrayAdapter
{
    /** Activity */
    final FilePickerActivity activity;

    /**
     * Constructor.
     *
     * @param activity
     * @param context
     * @param resource
     * @param textViewResourceId
     * @param entries
     */
    FileListAdapter(final FilePickerActivity activity, final Context context, final int resource, final int textViewResourceId,
            final MenuItem2[] entries)
    {
        super(context, resource, textViewResourceId, entries);
        this.activity = activity;
    }

    /**
     * Icons are read from activity.entries at the same position, which lines up because the
     * adapter is built from that array. The 5 dp padding is converted to pixels with rounding:
     * density 2.0 gives 10.5, cast to 10 px, and density 1.5 gives 8 px.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        View row;
        row = super.getView(position, convertView, parent);

        TextView tv = (TextView) row.findViewById(android.R.id.text1);
        tv.setCompoundDrawablesWithIntrinsicBounds(this.activity.entries[position].icon, 0, 0, 0);
        tv.setCompoundDrawablePadding((int) (5 * this.activity.getResources().getDisplayMetrics().density + 0.5f));
        return row;
    }

}
