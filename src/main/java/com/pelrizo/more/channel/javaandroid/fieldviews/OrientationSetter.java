/*
 * A Runnable that applies the host's savedOrientation as its activity's requested orientation.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

class OrientationSetter implements Runnable {
	
	final MainAndroid host;
	
	OrientationSetter(MainAndroid host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.getActivity().setRequestedOrientation(host.savedOrientation);
	}

}
