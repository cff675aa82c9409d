/*
 * Checks that ByteBuffer reads and writes unsigned values most significant byte first, advances a
 * position on reads but not on peeks, and grows when writes pass its capacity.
 */
package org.bitbucket.pelmezo.klass.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Big-endian reads and writes, and growth past the first capacity.
 */
public class ByteBufferTest {

	@Test
	public void readsBigEndian() {
		final ByteBuffer buffer = new ByteBuffer(new byte[] { 0x01, 0x02, (byte) 0xff, (byte) 0xfe, (byte) 0xfd, (byte) 0xfc, 0x07, 0x08 });
		assertEquals(0x01, buffer.peekU1());
		// peekU1 did not advance, so this reads 0x01, 0x02 as 0x0102 = 258.
		assertEquals(258, buffer.readU2());
		assertEquals(0xfffefdfc, buffer.readU4());
		// After six bytes are read, offset 1 is relative to the position and lands on the eighth
		// byte.
		assertEquals(0x08, buffer.peekU1(1));
		buffer.forward(1);
		// forward skips 0x07, so the read returns the last byte.
		assertArrayEquals(new byte[] { 0x08 }, buffer.read(1));
	}

	@Test
	public void writesBigEndianAndGrows() {
		final ByteBuffer buffer = new ByteBuffer(new byte[] { 0x01 });
		// Writes append after the byte the buffer was built with.
		buffer.writeU2(0x0203);
		buffer.writeU4(0x04050607);
		// Only the low 8 bits of 0x108 are written.
		buffer.writeU1(0x108);
		assertArrayEquals(new byte[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 }, buffer.asArray());

		final ByteBuffer large = new ByteBuffer();
		large.write(new byte[300]);
		large.writeU2(0xabcd);
		assertEquals(302, large.size());
		// A buffer made from another one peeks at offset 300 from its start, where 0xabcd was
		// written.
		assertEquals(0xabcd, new ByteBuffer(large).peekU2(300));
	}
}
