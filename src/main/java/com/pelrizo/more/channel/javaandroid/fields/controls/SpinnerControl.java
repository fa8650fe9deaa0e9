/*
 * Spinner whose entries are the items sequence, which SpinnerAdapter reads live. addItem appends
 * an item and installs a fresh adapter each time; value is stored separately from the selection,
 * and the text and render-type methods do nothing.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.widget.Spinner;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fields.SelectionView;

public class SpinnerControl extends Spinner implements ValueField, SelectionView {
	protected SpinnerAdapter adapter;
	/**
	 * Shared with SpinnerAdapter, which reads its count and entries from here.
	 */
	protected Sequence items = new ArrayList();
    protected Object value;

    public SpinnerControl(Context context) {
        super(context);
        setBackgroundResource(DrawableIds.spinner_background);
        adapter = new SpinnerAdapter(this, getContext(), android.R.layout.simple_spinner_item);
        setAdapter(adapter);
    }

	@Override
	public void addItem(Object item) {
		items.add(item);
		// Because each call creates a new adapter, an error message stored on the previous adapter
		// is not carried over.
		adapter = new SpinnerAdapter(this, getContext(), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
	}

	@Override
	public Object getSelectedItems() {
		return getSelectedItem();
	}

	@Override
	public String getText() {
		return null;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setRenderType(String renderType) {
	}

	@Override
	public void setError(String message) {
		adapter.setError(message);
	}

	@Override
	public void setSelectedItem(Object item) {
		// Linear search using equals on each item: the first match is selected with animation, and
		// no match leaves the selection as it is.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).equals(item)) {
				setSelection(i, true);
				break;
			}
		}
	}

	@Override
	public void setSelection(int itemIdx) {
		// Routes to the two-argument form, so selecting by index also animates.
		setSelection(itemIdx, true);
	}

	@Override
	public void setText(String text) {
	}

	@Override
	public void setValue(Object value) {
		// Only stored; the spinner's selection does not change.
		this.value = value;
	}
}
