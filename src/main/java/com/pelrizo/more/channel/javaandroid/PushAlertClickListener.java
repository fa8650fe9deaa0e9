/*
 * Handles a button press on the push alert dialog by choosing an action and layout from its task,
 * storing the layout in the task's extras and running the action through the channel.
 */
package com.pelrizo.more.channel.javaandroid;

import android.content.DialogInterface;

import com.pelrizo.more.util.java.StringUtils;

class PushAlertClickListener implements DialogInterface.OnClickListener {

	final PushAlertTask task;

	PushAlertClickListener(PushAlertTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String actionToTrigger;
		String layoutToUse = null;

		if (which == DialogInterface.BUTTON_POSITIVE) {
			actionToTrigger = task.positiveAction;
			layoutToUse = task.positiveLayout;
		} else {
			if (!StringUtils.isEmpty(task.negativeAction)) {
				actionToTrigger = task.negativeAction;
				layoutToUse = task.negativeLayout;
			} else {
				actionToTrigger = null;
			}
		}
		task.extras.put("action.layout", layoutToUse);
		task.channel.setPendingAction(actionToTrigger, task.extras);
		task.channel.applyPendingAction();
	}
}
