/*
 * Declares an empty final class with no fields or methods.
 */
package com.brarolor.resources;

public final class ResourceStub {
}
