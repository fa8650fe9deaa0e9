/*
 * Declares an ordered, index-addressed collection that can also be enumerated; ArrayList
 * implements it on Vector, which supplies contains, indexOf and elements.
 */
package com.pelrizo.java.util;

import java.util.Enumeration;

public interface Sequence extends Enumerable 
{
    boolean add(int item);

    boolean add(Object item);
    
    void    clear();
    
    boolean contains(Object item);
    
    int     count();
    
    java.util.Enumeration elements();
    
    Object  get(int index);
    
    int     indexOf(Object item);
    
    void    insert(int index, Object item);

    void    insert(Integer index, Object item);
    
    boolean remove(Object item);

    void    removeAt(int index);
    
    Object  set(int index, Object item);
}
