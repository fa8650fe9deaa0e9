package com.pelrizo.more.channel.field;

/**
 * SessionListener that passes the ready channel straight to its field's onPageLoad, so session
 * readiness triggers page loading.
 */
class ResultForwarder implements SessionListener {
  final FormField owner;

  ResultForwarder(FormField owner) {
     this.owner = owner;
  }

  @Override
  public void onSessionReady(KernelChannel channel) {
     this.owner.onPageLoad(channel);
  }
}
