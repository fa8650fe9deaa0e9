/*
 * Handler that runs one animation step of its drawer on the handler's thread when it receives
 * message code 1000. Any other message code is ignored.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.os.Handler;
import android.os.Message;

class DrawerMessageHandler extends Handler {
	
	final SlidingDrawer drawer;
	
	DrawerMessageHandler(SlidingDrawer drawer){
		this.drawer = drawer;
	}
	@Override
	public void handleMessage(Message m) {
		 switch (m.what) {
	        case 1000:
	            drawer.doAnimation();
	            break;
	        }
	}
}
