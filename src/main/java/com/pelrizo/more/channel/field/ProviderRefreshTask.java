package com.pelrizo.more.channel.field;

/**
 * Runnable that calls storeSettings on its FlowForm, with no check on the form's context.
 */
class ProviderRefreshTask implements Runnable {
  final FlowForm provider;

  ProviderRefreshTask(FlowForm provider) {
     this.provider = provider;
  }

  @Override
  public void run() {
     this.provider.storeSettings();
  }
}
