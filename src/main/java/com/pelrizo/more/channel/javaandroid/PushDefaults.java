/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelrizo.more.channel.javaandroid;

public final class PushDefaults {
}
