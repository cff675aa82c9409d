/*
 * Checks ConstantPool lookup and insertion. The get forms only search and return an existing
 * matching index or -1. The add forms return that same index or append the constant after any
 * text, class and name-and-type entries it needs. The second test covers long and double taking
 * two indices with an UNUSABLE placeholder, the written pool count, and a reparse that gives back
 * the same bytes.
 */
package org.bitbucket.pelmezo.klass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.bitbucket.pelmezo.klass.constants.AbstractConstant;
import org.bitbucket.pelmezo.klass.constants.ConstantLong;
import org.junit.Test;

/**
 * The pool's add and get forms, the two slots of long and double, and text resolution.
 */
public class ConstantPoolTest {

	@Test
	public void addFormsReuseOrAppendAndGetFormsOnlySearch() {
		final ConstantPool pool = new ClassFile().getConstantPool();
		// A new pool is empty, so the searches return -1 and add nothing.
		assertEquals(-1, pool.getMethodReferenceIndex("Owner", "call", "()V"));
		assertEquals(-1, pool.getRawStringIndex("Owner"));

		// Class name 1, class 2, name 3, descriptor 4, name and type 5, method reference 6.
		assertEquals(6, pool.addMethodReferenceIndex("Owner", "call", "()V"));
		// The second add finds index 6 and appends nothing.
		assertEquals(6, pool.addMethodReferenceIndex("Owner", "call", "()V"));
		assertEquals(6, pool.getMethodReferenceIndex("Owner", "call", "()V"));
		// Searches by component indices: class 2, name 3, descriptor 4.
		assertEquals(6, pool.getMethodReferenceIndex(2, 3, 4));
		// A field reference reuses the class and name-and-type entries, so only one entry, 7, is
		// appended.
		assertEquals(7, pool.addFieldReferenceIndex(2, 3, 4));
		// It is a different kind from the method reference at 6, so it gets its own index, 8,
		// while reusing the entries below it.
		assertEquals(8, pool.addInterfaceMethodReferenceIndex("Owner", "call", "()V"));
		// The failed search leaves "I" absent, as the next line shows.
		assertEquals(-1, pool.getFieldReferenceIndex("Owner", "call", "I"));
		assertEquals(-1, pool.getRawStringIndex("I"));

		assertEquals(1, pool.getRawStringIndex("Owner"));
		assertEquals(2, pool.addClassReferenceIndex(1));
		assertEquals("Owner", pool.getAsString(2));
		// A member reference prints as its class index and name-and-type index.
		assertEquals("#2.#5", pool.getAsString(6));

		// The string constant shares the class name's text.
		assertEquals(9, pool.addIndex("Owner"));
		assertEquals("Owner", pool.getAsString(9));
		assertEquals(-1, pool.getIndex("other"));
		assertEquals(-1, pool.getRawStringIndex("other"));
		assertEquals(10, pool.addIndex(7));
		assertEquals(11, pool.addIndex(1.5f));
		assertEquals(10, pool.getIndex(7));
		// Integer 8 was never added, so the search misses.
		assertEquals(-1, pool.getIndex(8));
		assertEquals("1.5", pool.getAsString(11));
	}

	@Test
	public void longAndDoubleTakeTwoSlots() {
		final ClassFile classFile = new ClassFile();
		final ConstantPool pool = classFile.getConstantPool();
		// "Wide" text takes 1 and its class takes 2.
		assertEquals(2, pool.addClassReferenceIndex("Wide"));
		// The long at 3 also occupies 4, and the double at 5 also occupies 6, so the int lands at
		// 7.
		assertEquals(3, pool.addIndex(5L));
		assertEquals(5, pool.addIndex(0.25));
		assertEquals(7, pool.addIndex(9));
		assertEquals(3, pool.addIndex(5L));
		assertEquals(5, pool.getIndex(0.25));
		assertEquals(-1, pool.getIndex(6L));
		assertSame(AbstractConstant.UNUSABLE, pool.get(4));
		assertSame(AbstractConstant.UNUSABLE, pool.get(6));

		// The count written is the highest index plus one, and the padding slots write nothing.
		final byte[] bytes = classFile.asArray();
		// The pool count is the two bytes at offsets 8-9; the low byte is 7 + 1 = 8.
		assertEquals(8, bytes[9]);
		final ClassFile reread = new ClassFile(bytes);
		reread.parse();
		assertEquals(5L, reread.getConstantPool().get(ConstantLong.class, 3).getValue());
		assertEquals(7, reread.getConstantPool().getIndex(9));
		assertEquals("Wide", reread.getConstantPool().getAsString(2));
		assertArrayEquals(bytes, reread.asArray());
	}
}
