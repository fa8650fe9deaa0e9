/*
 * Holds a single int constant, global_tracker, which javac copies into any class that reads it.
 */
package com.brarolor;

public final class Analytics {
    public static final int global_tracker = 0x7f050000;
}
