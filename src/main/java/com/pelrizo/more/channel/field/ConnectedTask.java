/*
 * Runnable wrapper that runs its action only while the owning field has a page and that page has a
 * context; otherwise it does nothing.
 */
package com.pelrizo.more.channel.field;

class ConnectedTask implements Runnable {
  final FormField owner;
  final Runnable action;

  ConnectedTask(FormField owner, Runnable action) {
     this.owner = owner;
     this.action = action;
  }

  @Override
  public void run() {
     if (this.owner.getPage() != null && this.owner.getPage().getContext() != null) {
        this.action.run();
     }

  }
}
