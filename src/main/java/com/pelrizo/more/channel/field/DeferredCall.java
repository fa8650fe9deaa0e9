/*
 * Captures a target field, a method name and a parameter map so the field's onDataChange call can
 * be made later by whoever runs this task; run makes no check on the field's page or context.
 */
package com.pelrizo.more.channel.field;

import com.pelrizo.java.util.Dictionary2;

class DeferredCall implements Runnable {
  final FlowForm provider;
  final FormField target;
  final String methodName;
  final Dictionary2 params;

  DeferredCall(FlowForm provider, FormField target, String methodName, Dictionary2 params) {
     this.provider = provider;
     this.target = target;
     this.methodName = methodName;
     this.params = params;
  }

  @Override
  public void run() {
     this.target.onDataChange(this.methodName, this.params);
  }
}
