/*
 * A Consumer given to a message dialog. On any answer it dismisses the dialog, then cancels the
 * application's shared cancellation signal if request data was supplied and the device runs API 16
 * or later. Last, it passes the answer on to the wrapped callback.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import android.os.Build;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.channel.javaandroid.presentation.control.MessageDialog;

class DialogCallback
    implements Consumer
{
  final MainAndroid owner;
  final MessageDialog dialog;
  final byte[] data;
  final Consumer callback;

  DialogCallback(MainAndroid owner, MessageDialog dialog, byte[] data, Consumer callback)
  {
    this.owner = owner;
    this.dialog = dialog;
    this.data = data;
    this.callback = callback;
  }

  @Override
  public void accept(Object k)
  {
    dialog.dismiss();

    //Cancels the pending request when data was given
    if(data != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    {
      ChannelApplication.getCancellationSignal().cancel();
    }

    //Execute callback
    callback.accept(k);
  }
}
