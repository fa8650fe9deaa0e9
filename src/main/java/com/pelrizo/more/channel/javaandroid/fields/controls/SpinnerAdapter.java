/*
 * Adapter for SpinnerControl that reads its count and items directly from the owner's items
 * sequence instead of keeping its own list. Each item view shows the item's toString, and one
 * blank, freshly inflated view is kept as the place where setError shows a message; a stored
 * message is applied again whenever that view is rebuilt.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrizo.more.util.java.StringUtils;

public class SpinnerAdapter extends ArrayAdapter {
	final SpinnerControl owner;

	protected int resourceId;
	/**
	 * The error view stays null until a blank item is inflated, so until then setError only stores
	 * the message.
	 */
	protected TextView errorView;
	private String errorMessage;

	public SpinnerAdapter(SpinnerControl spinner, Context context, int resource) {
		super(context, resource);

		this.owner = spinner;
		this.resourceId = resource;
	}

	@Override
	public int getCount() {
		return owner.items.count();
	}

	@Override
	public Object getItem(int pos) {
		return owner.items.get(pos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, convertView, parent, resourceId);
	}

	private View createItemView(int position, View convertView, ViewGroup parent, int resource) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		TextView text;

		if (convertView == null)
			view = inflater.inflate(resource, parent, false);
		else
			view = convertView;

		// The layout resource must be a bare TextView; anything else fails with
		// IllegalStateException.
		try {
			text = (TextView) view;
		} catch (ClassCastException e) {
			throw new IllegalStateException("MyAdapter requires the resource ID to be a TextView", e);
		}

		Object item = getItem(position);
		String itemText = item != null ? item.toString() : "";
		text.setText(itemText);
		// Only a blank item on a newly inflated view becomes the error view; a recycled view is
		// never taken, and a later blank inflation replaces the earlier one.
		boolean initialMessage = "".equals(itemText) && convertView == null;
		if(initialMessage)
			errorView = text;
		
		if (errorView != null) {
			if (errorMessage != null)
				setError(errorMessage);
		}
		return view;
	}

	public void setError(String message) {
		errorMessage = message;
		if (errorView != null) {
			errorView.setFocusable(true);
			errorView.setFocusableInTouchMode(true);
			errorView.setError(message);
			// A null or empty message still goes to TextView.setError, but it skips the content
			// description and the focus request.
			if (!StringUtils.isNullOrEmpty(message)) {
				errorView.setContentDescription(message);
				errorView.requestFocus();
			}
		}
	}
}
