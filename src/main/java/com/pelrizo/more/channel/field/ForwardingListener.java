package com.pelrizo.more.channel.field;

import com.pelrizo.java.util.Consumer;

/**
 * Consumer that does not set the field's value itself but posts a SetValueTask through postLater,
 * so the update happens later.
 */
class ForwardingListener implements Consumer {
  final FormField owner;

  ForwardingListener(FormField owner) {
     this.owner = owner;
  }

  @Override
  public void accept(Object value) {
     this.owner.postLater(new SetValueTask(this, value));
  }
}
