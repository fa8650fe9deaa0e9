/*
 * Holds two integer identifier constants, named for server address and server name arrays.
 */
package com.brarolor;

public final class ArrayIds {
    public static final int server_addresses = 0x7f0d0000;
    public static final int server_names = 0x7f0d0001;
}
