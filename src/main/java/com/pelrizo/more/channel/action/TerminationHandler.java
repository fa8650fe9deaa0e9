/*
 * Runnable that CallAction attaches as a layout's destroy callback. It acts only on its first run,
 * and only while the owner has a context. It then registers that context with the channel under
 * the code of the first flow entry, or under null when the stack is empty.
 */
package com.pelrizo.more.channel.action;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;

class TerminationHandler implements Runnable {

	final CallAction owner;

	private boolean pending;
	
	TerminationHandler(CallAction owner) {
		this.owner = owner;
		pending = true;
	}

	@Override
	public void run() {

		if (pending && owner.getContext() != null) {
			pending = false;
			final Sequence stack = owner.getContext().getFlowEntries();
			Dictionary2 e = null;
			String flow = null;
			if (stack.count() > 0) {
				e = (Dictionary2)stack.get(0);
				flow = (String)e.get("code");
			}
			owner.getContext().getChannel().registerChannel(flow, owner.getContext());
		}

	}
	
}
