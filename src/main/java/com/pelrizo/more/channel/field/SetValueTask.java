package com.pelrizo.more.channel.field;

/**
 * Runnable that sets the carried value on the field reached through the listener's owner,
 * finishing ForwardingListener's deferred update.
 */
class SetValueTask implements Runnable {
  final ForwardingListener listener;
  final Object value;

  SetValueTask(ForwardingListener listener, Object value) {
     this.listener = listener;
     this.value = value;
  }

  @Override
  public void run() {
     this.listener.owner.setValue(this.value);
  }
}
