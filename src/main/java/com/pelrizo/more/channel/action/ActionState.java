/*
 * Integer codes for an action's outcome: idle, success or error.
 */
package com.pelrizo.more.channel.action;

public class ActionState
{
	protected ActionState() {}

	public static final int STATE_IDLE=0;
	public static final int STATE_SUCCESS=1;
	public static final int STATE_ERROR=2;
}
