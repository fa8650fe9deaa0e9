/*
 * Lists a Sequence of views in an AdapterView, wrapping each in a centred LinearLayout with 15 dp
 * of top and bottom padding.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class ViewListAdapter extends BaseAdapter {
    private Context context;
    private Sequence views;

    public ViewListAdapter(Context context, Sequence views) {
        this.context = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.count();
    }

    @Override
    public Object getItem(int position) {
        return views.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; a new container is made on every call.
        LinearLayout container = new LinearLayout(context);
        View v = (View) views.get(position);
        ViewGroup result;
        // A view that already has a parent returns that parent, because adding it to a second
        // container would throw.
        if (v.getParent() != null) {
            result = (ViewGroup) v.getParent();
        } else {
            int padding = UiHelper.dpToPxInt(15F, context);
            container.setPadding(0, padding, 0, padding);
            container.setGravity(Gravity.CENTER);
            container.addView(v);
            result = container;
        }
        return result;
    }
}
