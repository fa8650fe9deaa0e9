package com.pelrizo.java.util;

import java.io.ByteArrayOutputStream;

/**
 * Enables fast byte array IO operations (without the array copy penalty) and
 * the ability for the user to rewind and read bytes from the stream without
 * destroying the data previously written to it.
 * 
 *
 */
public class ByteCursorStream extends ByteArrayOutputStream {

	protected int declaredCapacity = -1;
	private int readPosition = 0;
	
	public ByteCursorStream() {
		super();
	}

	public ByteCursorStream(int capacity) {
		super(capacity);
		this.declaredCapacity = capacity;
	}

	/**
	 * The array is used as is. count stays 0, so nothing can be read until setSize is called.
	 */
	public ByteCursorStream(byte[] uncompressedLeg) {
		this.buf = uncompressedLeg;
	}

	/**
	 * Populates "bytes" from position "start" to "end" (inclusive) using the stream cursor
	 * to set each byte value.
	 * 
	 * @param bytes
	 * @param start
	 * @param end
	 */
	public void readRange(byte bytes[], int start, int end) {
		// end is inclusive: start 2 and end 4 read three bytes. Throws once the cursor passes
		// size().
		for(int i = start; i <= end; i++) {
			bytes[i] = readNextByte();
		}
	}
	
	/**
	 * Get the underlying byte buffer containing the stream data.
	 * 
	 * @return the buffer where data is stored
	 */
	public byte[] getBuffer() {
		// This is the live internal array, not a copy. It may be longer than size().
		return buf;
	}
	
	/**
	 * 
	 * Variant of readRange that reads each byte with readByte().
	 *           
	 * @deprecated 
	 * 
	 * @param bytes
	 * @param start
	 * @param end
	 */
	@Deprecated
	public void readRangeLegacy(byte bytes[], int start, int end) {
		for(int i = start; i <= end; i++) {
			bytes[i] = readByte();
		}
	}

	/**
	 * Read the next available byte from the stream.
	 * 
	 * @return the next byte from the stream
	 * @throws IndexOutOfBoundsException if the stream cursor points to the end of the stream
	 */
	public byte readNextByte() {
		// Reads stop at size(), not at the buffer length.
		if(readPosition >= size()) {
			throw new IndexOutOfBoundsException("Read cursor reached the end of the stream");
		} 
		
		return this.buf[readPosition++];
	}

	/**
	 * Rewind the stream position (for read operations), next reads will
	 * start again from byte position 0.
	 */
	public void rewind() {
		readPosition = 0;
	}
	
	/**
	 * 
	 * @return the declared capacity, or -1 if not known
	 */
	public int capacity() {
		return declaredCapacity;
	}

	/**
	 * 
	 * @return the current stream cursor position (for read operations)
	 */
	public int getPosition() {
		return readPosition;
	}
	
	/**
	 * @deprecated Use <code> readNextByte() </code> instead.
	 * 
	 * @return the next byte from the stream (-1 if the stream cursor points to the end of the stream)
	 */
	@Deprecated
	public byte readByte() {
		
		// -1 cannot be told apart from a stored byte 0xFF.
		if(readPosition >= size()) {
			return -1;
		}

		return this.buf[readPosition++];
	}

	/**
	 * Set the position of the read cursor.
	 * 
	 * @param position
	 */
	public void setPosition(int position) {
		// A position equal to size() is allowed and leaves the cursor at the end.
		if(position > size())
			throw new IndexOutOfBoundsException("Position index cannot be higher than stream size");
		
		this.readPosition = position;		
	}
	
	/**
	 * Set the size property of the stream.
	 * @param size
	 */
	public void setSize(int size) {
		// This sets how far reads and toByteArray reach, and the read cursor is left unchanged.
		this.count = size;
	}

}
