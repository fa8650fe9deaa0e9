/*
 * Wraps one fixed string, returned by toString; equality stays object identity.
 */
package com.pelrizo.more.util.java.kernel;

public final class Token {
    private final String value;

    public Token(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

}
