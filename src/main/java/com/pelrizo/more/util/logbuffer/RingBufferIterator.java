/*
 * Walks a RingBuffer's slots from start toward end by reading its fields and its next/previous
 * helpers directly. It can delete the element last returned by shifting the later elements one
 * slot back.
 */
package com.pelrizo.more.util.logbuffer;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator class that goes from the lowest index (start) to the highest index (end)
 */
class RingBufferIterator implements Iterator {

	final RingBuffer ring; // ring that we're iterating on
	private int index; // current index
	/**
	 * Slot of the element last returned by next, or -1 when there is none or it has already been
	 * removed.
	 */
	private int lastIndex; 
	private boolean wasFull; // the ring was full on creation

	/**
	 * Constructor
	 * 
	 * @param ring
	 *            ring that we're iterating form
	 */
	RingBufferIterator(RingBuffer ring) {
		this.ring = ring;
		this.index = ring.start;
		this.lastIndex = -1;
		this.wasFull = ring.full;
	}

	/**
	 * Returns true if there are elements left to iterate
	 */
	@Override
	public boolean hasNext() {
		// wasFull makes a full ring report elements even when index equals end; next clears it, so
		// after the first step only the index test applies.
		return wasFull || (index != ring.end);
	}

	/**
	 * Get the next element
	 */
	@Override
	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		wasFull = false;
		lastIndex = index;
		index = ring.next(index);
		return ring.buffer[lastIndex];
	}

	/**
	 * WARNING This method will shift everything between node being deleted and 'end', there might be
	 * better performance if you invert the ring and select the values to be deleted from 'end' to
	 * 'start'
	 */
	@Override
	public void remove() {
		if (lastIndex == -1) {
			throw new IllegalStateException();
		}
		// if we are removing the first element
		if (lastIndex == ring.start) {
			ring.remove();
			lastIndex = -1;
		}
		else {
			// shift remaining elements Post-lastIndex
			int slidingIndex = lastIndex + 1;
			// Fast path for when the slots after lastIndex up to end are contiguous: for example,
			// lastIndex 1 and end 4 copy slots 2 and 3 down to 1 and 2.
			if (ring.start < lastIndex && (slidingIndex < ring.end)) {
				System.arraycopy(ring.buffer, slidingIndex, ring.buffer, lastIndex, ring.end - slidingIndex);
			}
			else {
				while (slidingIndex != ring.end) {
					// skip ring end
					if (slidingIndex >= ring.capacity) {
						ring.buffer[slidingIndex - 1] = ring.buffer[0];
						slidingIndex = 0;
					}
					else {
						ring.buffer[ring.previous(slidingIndex)] = ring.buffer[slidingIndex];
						slidingIndex = ring.next(slidingIndex);
					}
				}
			}
			lastIndex = -1;
			ring.end = ring.previous(ring.end);
			ring.buffer[ring.end] = null;
			ring.full = false;
			// Stepping index back makes the element that slid into the removed slot the next one
			// returned.
			index = ring.previous(index);
		}
	}
}
