/*
 * Overrides only the label key and the per-row limit. With a limit of 1, any child at posX 1 or
 * beyond starts a row of its own.
 */
package com.pelrizo.more.channel.javaandroid.fields;

/**
 * Rows layout whose rows stack on a compact (phone) screen: there every child gets a row of its
 * own, while larger screens keep the posX/posY rows.
 */
public class StackedRowsLayout extends RowsLayout
{
	@Override
	public String getLabel()
	{
		return resolveKey("containerLayoutStacked");
	}

	@Override
	protected int readMaxChildsPerRow()
	{
		return isCompact() ? 1 : super.readMaxChildsPerRow();
	}
}
