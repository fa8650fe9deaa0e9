package com.pelrizo.more.util.java.kernel;

/**
 * Empty class
 */
public class ReservedSlot {
}
