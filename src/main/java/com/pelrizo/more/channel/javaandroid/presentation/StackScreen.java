/*
 * A presenter whose layout name is fixed to "stack".
 */
package com.pelrizo.more.channel.javaandroid.presentation;

public class StackScreen extends BasePresenter
{
	@Override
	public String getLayoutName() 
	{
		return "stack";
	}
}
