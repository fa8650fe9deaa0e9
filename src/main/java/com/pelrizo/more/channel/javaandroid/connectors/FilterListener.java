/*
 * A Consumer set on the SMS receiver. For each incoming message it ignores the argument, re-reads
 * the receiver's list, filters it with the stored method and specs, and gives the result to the
 * caller's "handler".
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;

class FilterListener implements Consumer {
       
	final SmsCaptureConnector owner;
	final Dictionary2 caller_specs;
	final String methodSig;
	
    FilterListener(SmsCaptureConnector owner, Dictionary2 caller_specs, String methodSig) {
		this.owner = owner;
		this.caller_specs = caller_specs;
		this.methodSig = methodSig;
	}
    
	@Override
    public void accept(Object messages) {
		((Consumer)caller_specs.get((Object)"handler")).accept(owner.filterResults(methodSig, caller_specs, owner.receiver.getMessages()));
    }
}
