package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.more.channel.javaandroid.fields.VerticalFieldGroup;
import com.pelrizo.more.util.java.ValueUtils;

/**
 * Container whose children sit in a drawer under its header: it starts closed unless "opened" is
 * set, and the header's minimize button opens and closes it.
 */
public class DrawerContainer extends VerticalFieldGroup
{
	@Override
	public String getLabel()
	{
		return resolveKey("cntdrawer");
	}

	@Override
	public void onBeforeCreate()
	{
		super.onBeforeCreate();
		// an explicit "minimized" property wins over the drawer default
		if (getRawProperty("minimized") == null)
			minimized = !ValueUtils.toBoolean(resolveField("opened", false));
	}
}
