/*
 * Keeps the newest log lines in a fixed array, overwriting the oldest once every slot is taken.
 * start and end move forward with wrap-around through next, and full tells a full buffer apart
 * from an empty one, since both have start == end. add, remove, writeObject, readObject and dumpTo
 * all lock the same instance, so the position fields change under one lock.
 */
package com.pelrizo.more.util.logbuffer;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

/**
 * Fixed-size buffer of the latest log lines. Elements live in buffer from start (oldest) up to
 * end (next free slot); when full, start == end and each add drops the oldest line.
 */
class RingBuffer {

	/**
	 * Must be at least 1: next and previous take the remainder by it.
	 */
	final int capacity;
	final Object[] buffer;
	int start;
	int end;
	boolean full;

	RingBuffer(int capacity) {
		this.capacity = capacity;
		this.buffer = new Object[capacity];
	}

	int next(int index) {
		// Wraps the last slot back to 0; with capacity 4, next(3) is 0.
		return (index + 1) % capacity;
	}

	int previous(int index) {
		// Adds capacity before subtracting so the result never goes negative; with capacity 4,
		// previous(0) is (0 + 4 - 1) % 4 = 3.
		return (index + capacity - 1) % capacity;
	}

	synchronized void add(Object element) {
		buffer[end] = element;
		// When full, end equals start, so the write above just replaced the oldest line and start
		// must move past it. With capacity 3, start = end = 1: the element lands in slot 1, and
		// start and end both become 2.
		if (full) {
			start = next(start);
		}
		end = next(end);
		// Only an add can make the buffer full; remove always clears the flag.
		full = end == start;
	}

	/**
	 * Drops the oldest element, if any.
	 */
	synchronized void remove() {
		// start == end without full means empty, so there is nothing to drop.
		if (start == end && !full) {
			return;
		}
		// Clears the slot so the dropped element is no longer held by the array.
		buffer[start] = null;
		start = next(start);
		full = false;
	}

	Iterator iterator() {
		return new RingBufferIterator(this);
	}

	/**
	 * Writes the number of elements, then each element from the oldest.
	 */
	synchronized void writeObject(ObjectOutputStream out) throws IOException {
		// Counts from start to end with wrap-around. With capacity 4, start 3 and end 1 this gives
		// (1 - 3 + 4) % 4 = 2. The full case needs its own branch because it would give 0.
		int size = full ? capacity : (end - start + capacity) % capacity;
		out.writeInt(size);
		for (Iterator it = iterator(); it.hasNext();) {
			out.writeObject(it.next());
		}
	}

	/**
	 * Adds the elements written by writeObject after the current ones.
	 */
	synchronized void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			// Goes through add, so if the stream holds more than capacity elements, or more than
			// the free slots, the oldest are dropped as they arrive.
			add(in.readObject());
		}
	}

	/**
	 * Writes one element per line, from the oldest.
	 */
	synchronized void dumpTo(BufferedWriter writer) throws IOException {
		for (Iterator it = iterator(); it.hasNext();) {
			// String.valueOf writes "null" for a null element instead of failing.
			writer.write(String.valueOf(it.next()));
			writer.newLine();
		}
	}
}
