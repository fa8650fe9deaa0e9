package com.pelrizo.more.channel.javaandroid.fields;

/**
 * Marks fields whose values a text search cannot match (e.g. yes/no values); list searches skip
 * them.
 */
public interface NonSearchableField {
}
