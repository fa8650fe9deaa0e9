/*
 * First-in-first-out queue of objects over a Vector: enqueue appends, and dequeue takes index 0
 * and shifts the rest down.
 */
package com.pelrizo.java.util;

import java.util.Enumeration;
import java.util.Vector;

public class ObjectQueue {
	
	private Vector elements;
	
	public ObjectQueue() {
		elements = new Vector();
	}
	
	public ObjectQueue(int initialSize) {
		elements = new Vector(initialSize);
	}
	
	/**
	 * Builds a new Vector holding the same object references as oq.
	 */
	public ObjectQueue(ObjectQueue oq) {
		this(oq.elements.elements());
	}
	
	public ObjectQueue(Enumeration e) {
		elements = new Vector();
		while(e.hasMoreElements())
			elements.addElement(e.nextElement());
	}
	
	/**
	 * firstElement throws NoSuchElementException when the queue is empty.
	 */
	public Object dequeue() {
		Object o = elements.firstElement();
		elements.removeElementAt(0);
		return o;
	}
	
	public void enqueue(Object o) {
		elements.addElement(o);
	}
	
	public void clear() {
		elements.removeAllElements();
	}
	
	public int count() {
		return elements.size();
	}

}
