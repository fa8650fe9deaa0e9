/*
 * Declares an empty final class with no members, constants or methods.
 */
package com.brarolor;

public final class Bools {
}
