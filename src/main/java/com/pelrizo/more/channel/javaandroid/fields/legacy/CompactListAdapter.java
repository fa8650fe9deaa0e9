/*
 * Compact list adapter that keeps the container grid adapter's behavior but sets both row
 * background values to 0 once the base constructor has run.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.content.Context;

import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.controls.adapters.ContainerGridAdapter;

public class CompactListAdapter
extends ContainerGridAdapter
{
	public CompactListAdapter(Context context, int resource, ContainerGrid_legacy contextGrid, Sequence rows) {
	      super(context, resource, contextGrid, rows);
          oddRowBackground = 0;
          evenRowBackground = 0;
	}
}
