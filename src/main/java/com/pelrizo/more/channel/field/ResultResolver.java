package com.pelrizo.more.channel.field;

/**
 * Turns a KernelChannel into a result object through a single method.
 */
public interface ResultResolver {
  Object resolve(KernelChannel channel);
}
