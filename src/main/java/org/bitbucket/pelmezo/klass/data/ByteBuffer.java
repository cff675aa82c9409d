/*
 * Stores bytes in a growable array and reads them back big-endian. Writes append at `size` and
 * grow the array as needed. Reads consume from a separate `readPosition` cursor, and peeks look
 * ahead from that cursor without moving it. Reads and peeks check only the array's length, so they
 * can return stale bytes past `size`.
 */
package org.bitbucket.pelmezo.klass.data;

import java.util.Arrays;

public class ByteBuffer {

	/**
	 * Capacity is `buffer.length`, and only the first `size` bytes hold written data.
	 */
	private byte[] buffer;
	private int size = 0;
	private int readPosition = 0;
	
	public ByteBuffer() {
		buffer = new byte[256];
	}
	
	public ByteBuffer(ByteBuffer buffer) {
		// Copies only the valid bytes, so the two buffers don't share storage.
		this(Arrays.copyOfRange(buffer.buffer, 0, buffer.size));
	}
	
	public ByteBuffer(byte[] buffer) {
		// The array is kept as given, not copied, and all of its bytes count as written.
		this.buffer = buffer;
		size = buffer.length;
	}
	
	public byte[] asArray() {
		return Arrays.copyOf(buffer, size);
	}
	
	public void clear() {
		size = 0;
	}
	
	public void forward(int size) {
		readPosition += size;
	}
	
	public int peekU1() {
		return peekU1(0);
	}
	
	public int peekU1(int offset) {
		return buffer[offset + readPosition] & 0xFF; 
	}
	
	public int peekU2() {
		return peekU2(0);
	}
	
	public int peekU2(int offset) {
		// Combines two bytes, high byte first: 0x01, 0x02 gives 258.
		int value = buffer[readPosition+offset] & 0xFF;
		value = (value << 8) + (buffer[readPosition+offset+1] & 0xFF);
		return value;
	}
	
	public byte[] read(int size) {
		int from = readPosition;
		int to = from + size;
		byte[] value = Arrays.copyOfRange(buffer, from, to);
		readPosition = to;
		return value; 
	}
	
	public int readU1() {
		int value = peekU1();
		readPosition += 1;
		return value;
	}
	
	public int readU2() {
		int value = peekU2();
		readPosition += 2;
		return value;
	}
	
	public int readU4() {
		// Shifts four bytes in, high byte first; a first byte of 0x80 or more lands in the sign
		// bit, so the result is negative.
		int value = buffer[readPosition++] & 0xFF;
		value = (value << 8) + (buffer[readPosition++] & 0xFF);
		value = (value << 8) + (buffer[readPosition++] & 0xFF);
		value = (value << 8) + (buffer[readPosition++] & 0xFF);
		return value;
	}
		
	public int size() {
		return size;
	}
	
	public void write(byte[] value) {
		ensureSpaceFor(value.length);
		System.arraycopy(value, 0, buffer, size, value.length);
		size += value.length;
	}
	
	public void writeU1(int value) {
		ensureSpaceFor(1);
		buffer[size++] = (byte)value;
	}
	
	public void writeU2(int value) {
		ensureSpaceFor(2);
		// Only the low 16 bits are stored, high byte first.
		buffer[size++] = (byte)(value >> 8);
		buffer[size++] = (byte)(value);
	}
	
	public void writeU4(int value) {
		ensureSpaceFor(4);
		buffer[size++] = (byte)(value >> 24);
		buffer[size++] = (byte)(value >> 16);
		buffer[size++] = (byte)(value >> 8);
		buffer[size++] = (byte)value;
	}
	
	private void ensureSpaceFor(final int bytes) {
		int requiredSize = size + bytes;
		if(requiredSize > buffer.length) {
			// The array grows by doubling, or to exactly the needed size if that is bigger. With
			// capacity 256 and `size` 250, writing 10 bytes grows it to 512, and writing 600 bytes
			// into an empty 256 grows it to 600.
			buffer = Arrays.copyOf(buffer, Math.max(buffer.length << 1, requiredSize));
		}
	}
}
