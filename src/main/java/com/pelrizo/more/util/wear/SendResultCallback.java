/*
 * Logs whether each putDataItem call succeeded; onResult casts to DataApi.DataItemResult, so this
 * callback must only be attached to data-item results.
 */
package com.pelrizo.more.util.wear;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;

final class SendResultCallback implements ResultCallback {
	public void onMessageSent(DataApi.DataItemResult sendMessageResult) {
		Log.i("WearGateway", "MessageSent -> success: " + sendMessageResult.getStatus().isSuccess());
	}

	@Override
	public void onResult(Result arg0) {
		onMessageSent((DataApi.DataItemResult) arg0);
	}
}
