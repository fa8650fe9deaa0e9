package com.pelrizo.more.channel.field;

/**
 * Runs its action only if the FlowForm still has a context; with a null context the action is
 * skipped without any error.
 */
class ProviderGuardTask implements Runnable {
  final FlowForm provider;
  final Runnable action;

  ProviderGuardTask(FlowForm provider, Runnable action) {
     this.provider = provider;
     this.action = action;
  }

  @Override
  public void run() {
     if (this.provider.getContext() != null) {
        this.action.run();
     }

  }
}
