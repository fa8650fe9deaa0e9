/*
 * Unpacks the result array and passes the picked URI to FieldLayoutBase.attachVideo only when the
 * pick succeeded and returned a URI; cancelled or empty results are dropped without notice.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.app.Activity;
import android.content.Intent;

import com.pelrizo.java.util.Consumer;

/**
 * Receives the gallery result of FieldLayoutBase.openGallery as Object[] { resultCode, data }.
 */
class VideoPickListener implements Consumer {

	final FieldLayoutBase owner;

	VideoPickListener(FieldLayoutBase owner) {
		this.owner = owner;
	}

	@Override
	public void accept(Object object) {
		// object must be an Object[] with an Integer result code first and an Intent or null
		// second.
		int resultCode = ((Integer) ((Object[]) object)[0]);
		Intent data = (Intent) ((Object[]) object)[1];
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			owner.attachVideo(data.getData());
		}
	}
}
