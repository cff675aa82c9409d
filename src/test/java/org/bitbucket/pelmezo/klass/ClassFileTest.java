/*
 * Drives ClassFile through what a caller does with it: staged parsing of compiled classes, writing
 * them back byte for byte, building and editing classes that a fresh Loader then defines, and
 * refusing malformed input with fixed messages. bytesOf reads a class's own .class file from the
 * test classpath, and parsed runs the full parse on it. builtWithDeprecatedMethod makes a small
 * class whose offsets refusesBadInput and AttributeTest patch one byte at a time. Sample is the
 * fixture whose compiled form holds many constant and attribute kinds.
 */
package org.bitbucket.pelmezo.klass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Supplier;

import org.bitbucket.pelmezo.klass.attributes.Deprecated;
import org.bitbucket.pelmezo.klass.attributes.Signature;
import org.bitbucket.pelmezo.klass.enums.Access;
import org.bitbucket.pelmezo.klass.enums.Version;
import org.junit.Test;

/**
 * One test for each job a caller runs through ClassFile, and the errors that parsing raises.
 */
public class ClassFileTest {

	/**
	 * Compiled with the tests, it holds what a round trip must keep: long and double constants, a
	 * string with a NUL and a character outside the BMP, an inner class, a lambda, a throws clause,
	 * signatures and deprecated members.
	 */
	static class Sample<T> implements Runnable {
		/**
		 * Long and double constants each take two constant pool slots, so a round trip must keep
		 * the padding slots in place.
		 */
		static final long WIDE = 1234567890123L;
		/**
		 * In the modified UTF-8 of class files, the NUL is written as two bytes and each half of
		 * the surrogate pair as its own three-byte sequence.
		 */
		static final String ODD = "a\0b\uD83D\uDE00c";
		static final double HALF = 0.5;
		long counter = 98765432109L;
		@java.lang.Deprecated
		int old;

		class Inner {
		}

		@Override
		public void run() {
			// The lambda compiles to an invokedynamic in run, a synthetic lambda$run$0 method and
			// a BootstrapMethods class attribute, all of which the tests below look for.
			final Supplier<String> supplier = () -> "counted " + this.counter;
			supplier.get();
		}

		@java.lang.Deprecated
		List<T> list() throws IOException {
			return new ArrayList<>();
		}
	}

	/** Defines classes from bytes. */
	static class Loader extends ClassLoader {
		/**
		 * Makes the protected defineClass callable. A new Loader per test lets the same class name
		 * be defined again without a clash.
		 */
		Class<?> define(final String name, final byte[] bytes) {
			return defineClass(name, bytes, 0, bytes.length);
		}
	}

	static byte[] bytesOf(final Class<?> type) throws Exception {
		final String name = type.getName();
		// Looks the file up by the simple name after the last dot, relative to the class's
		// package, so Sample resolves to ClassFileTest$Sample.class. This works when the classes
		// are plain files on disk.
		return Files.readAllBytes(Paths.get(type.getResource(name.substring(name.lastIndexOf('.') + 1) + ".class").toURI()));
	}

	static ClassFile parsed(final Class<?> type) throws Exception {
		final ClassFile classFile = new ClassFile(bytesOf(type));
		classFile.parse();
		return classFile;
	}

	@Test
	public void readsHeaderMembersAndAttributes() throws Exception {
		final ClassFile classFile = new ClassFile(bytesOf(Sample.class));
		// The first stage fills only the header, pool, names and interfaces; methods stay empty
		// until parseBody.
		classFile.parseSpecification();
		assertEquals(Version.JAVA_8, classFile.getVersion());
		// Sample is not public. The 0x0020 bit reads as both SUPER and SYNCHRONIZED because the
		// two names share it.
		assertEquals(EnumSet.of(Access.SUPER, Access.SYNCHRONIZED), classFile.getAccess());
		assertEquals("org/bitbucket/pelmezo/klass/ClassFileTest$Sample", classFile.getName());
		assertEquals("java/lang/Object", classFile.getSuper());
		assertEquals(Collections.singletonList("java/lang/Runnable"), classFile.getInterfaces());
		assertTrue(classFile.getMethods().isEmpty());

		classFile.parseBody();
		final ConstantPool pool = classFile.getConstantPool();
		final List<String> methods = new ArrayList<>();
		for (final Method method : classFile.getMethods()) {
			methods.add(pool.getAsString(method.getNameReference()) + pool.getAsString(method.getDescriptorReference()));
		}
		// Methods come back in file order: the constructor first, then the synthetic lambda last.
		assertEquals(Arrays.asList("<init>()V", "run()V", "list()Ljava/util/List;", "lambda$run$0()Ljava/lang/String;"), methods);
		// The five fields are WIDE, ODD, HALF, counter and old. Sample is static, so it has no
		// outer-instance field.
		assertEquals(5, classFile.getFields().size());
		// A found constant has a positive index; a missing one gives -1.
		assertTrue(pool.getIndex(Sample.ODD) > 0);
		assertNotNull(classFile.getField("old", "I").getAttribute(Deprecated.class));
		assertEquals("()Ljava/util/List<TT;>;", classFile.getMethod("list", "()Ljava/util/List;").getAttribute(Signature.class).getSignature());
		assertEquals("<T:Ljava/lang/Object;>Ljava/lang/Object;Ljava/lang/Runnable;", classFile.getAttribute(Signature.class).getSignature());
		// aload_0 invokedynamic #n 0 0 astore_1
		final byte[] bytecode = classFile.getMethod("run", "()V").getBytecode();
		// 0x2a is aload_0 and 0xba is invokedynamic. The cast is needed because Java bytes are
		// signed, so 0xba reads as negative.
		assertEquals(0x2a, bytecode[0]);
		assertEquals((byte) 0xba, bytecode[1]);
		assertEquals(0, classFile.getMethod("<init>", "()V").getAccess().size());
	}

	@Test
	public void writesBackTheBytesItRead() throws Exception {
		for (final Class<?> type : new Class<?>[] { Sample.class, Sample.Inner.class, ClassFile.class, ConstantPool.class }) {
			final byte[] bytes = bytesOf(type);
			final ClassFile classFile = new ClassFile(bytes);
			classFile.parse();
			assertArrayEquals(type.getName(), bytes, classFile.asArray());
		}
	}

	@Test
	public void buildsAClassTheJvmRuns() throws Exception {
		final ClassFile built = new ClassFile();
		built.setAccess(Access.PUBLIC, Access.SUPER);
		built.setName("Built");
		built.setSuper("java/lang/Object");
		built.setInterface("java/io/Serializable");
		built.addField("count", "I").setAccess(Access.PUBLIC, Access.STATIC);
		final ConstantPool pool = built.getConstantPool();
		// Keeps the long's pool index for the ldc2_w operand below.
		final int constant = pool.addIndex(1234567890123L);
		pool.addRawStringIndex("Code");
		final Method method = built.addMethod("answer", "()J");
		method.setAccess(Access.PUBLIC, Access.STATIC);
		// ldc2_w constant, lreturn
		method.setBytecode(2, 0, new byte[] { 0x14, (byte) (constant >> 8), (byte) constant, (byte) 0xad });

		// defineClass runs the JVM's format checks on the built bytes and throws if they are
		// malformed.
		final Class<?> type = new Loader().define("Built", built.asArray());
		assertEquals(1234567890123L, type.getMethod("answer").invoke(null));
		assertEquals(Collections.singletonList(java.io.Serializable.class), Arrays.asList(type.getInterfaces()));
		// A static int field with no initializer reads as 0.
		assertEquals(0, type.getField("count").getInt(null));
	}

	@Test
	public void editsAParsedClass() throws Exception {
		final ClassFile classFile = parsed(Sample.class);
		classFile.removeField("old", "I");
		classFile.removeMethod("list", "()Ljava/util/List;");
		classFile.addField("added", "J").setAccess(Access.PUBLIC);
		final Method run = classFile.getMethod("run", "()V");
		run.setAccess(Access.PUBLIC, Access.FINAL);
		run.setAttribute(new Deprecated(), true);
		classFile.setAccess(Access.PUBLIC, Access.SUPER);
		classFile.setName("Renamed");
		classFile.setSuper("java/lang/Thread");

		// Reparsing the written bytes shows the edits survive a write and a parse, not just the
		// in-memory state.
		final ClassFile edited = new ClassFile(classFile.asArray());
		edited.parse();
		assertEquals("Renamed", edited.getName());
		assertNull(edited.getField("old", "I"));
		assertNull(edited.getMethod("list", "()Ljava/util/List;"));
		assertEquals(EnumSet.of(Access.PUBLIC), edited.getField("added", "J").getAccess());
		assertEquals(EnumSet.of(Access.PUBLIC, Access.FINAL), edited.getMethod("run", "()V").getAccess());
		assertNotNull(edited.getMethod("run", "()V").getAttribute(Deprecated.class));

		// Defining the class proves the JVM accepts the new name and the Thread superclass.
		final Class<?> type = new Loader().define("Renamed", edited.asArray());
		assertEquals("Renamed", type.getName());
		assertEquals(Thread.class, type.getSuperclass());
	}

	/** Its pool starts with "Deprecated", and its one method ends with that attribute. */
	static byte[] builtWithDeprecatedMethod() {
		final ClassFile built = new ClassFile();
		// Adding "Deprecated" first puts its text at index 1, so "Bad" from setName lands at 2,
		// which AttributeTest points its attribute at.
		built.getConstantPool().addRawStringIndex("Deprecated");
		built.setName("Bad");
		built.addMethod("m", "()V").setAttribute(new Deprecated());
		return built.asArray();
	}

	@Test
	public void refusesBadInput() throws Exception {
		final byte[] valid = builtWithDeprecatedMethod();
		// Confirms the unpatched bytes parse, so each refusal below comes from its single patched
		// byte.
		new ClassFile(valid).parse();

		// Patches by header offset: magic bytes 0-3, minor version 4-5, major version 6-7, pool
		// count 8-9, then the first constant's tag at 10, its two-byte text length at 11-12 and
		// its first text byte at 13. Changing byte 3 turns CAFEBABE into CAFEBACA.
		assertRefused(patched(valid, 3, 0xCA), "Invalid magic word (0xcafebaca)");
		assertRefused(patched(valid, 7, 53), "Invalid or unsupported version (53.0)");
		assertRefused(patched(valid, 5, 3), "Invalid or unsupported version (52.3)");
		assertRefused(patched(valid, 10, 2), "Invalid constant tag (2)");
		assertRefused(patched(valid, 10, 19), "Invalid constant tag (19)");
		// 0xFF never appears in a valid modified UTF-8 string.
		assertRefused(patched(valid, 13, 0xFF), "Invalid modified UTF-8 string");
		// The method's attribute length sits before the two-byte class attribute count.
		assertRefused(patched(valid, valid.length - 3, 1), "Deprecated must have a size of zero");

		final ClassFile classFile = new ClassFile();
		// Each null argument must be refused with a KlassException, whichever position it is in.
		for (final Runnable call : new Runnable[] { () -> classFile.addField(null, "I"), () -> classFile.getMethod("m", null),
				() -> classFile.removeField(null, null), () -> classFile.removeMethod(null, "()V") }) {
			try {
				call.run();
				fail();
			} catch (final KlassException ex) {
				assertTrue(ex.getMessage().endsWith("arguments cannot be null"));
			}
		}
	}

	@Test
	public void mapsAccessFlagsAndVersions() {
		// 0x0021 is PUBLIC 0x0001 plus the shared 0x0020 bit.
		assertEquals(EnumSet.of(Access.PUBLIC, Access.SUPER, Access.SYNCHRONIZED), Access.toFlags(0x0021));
		// 0x0001 | 0x0010 | 0x0400 gives 0x0411.
		assertEquals(0x0411, Access.toBits(Access.PUBLIC, Access.FINAL, Access.ABSTRACT));
		assertEquals(Version.JAVA_5, Version.get(49, 0));
		assertEquals(Version.JAVA_8, Version.get(52, 0));
		// An unsupported major version maps to INVALID rather than throwing.
		assertEquals(Version.INVALID, Version.get(48, 0));
		assertEquals(51, Version.JAVA_7.getMajorVersion());
	}

	private static byte[] patched(final byte[] bytes, final int offset, final int value) {
		// Cloning means every case patches a fresh copy of the same valid bytes.
		final byte[] copy = bytes.clone();
		copy[offset] = (byte) value;
		return copy;
	}

	private static void assertRefused(final byte[] bytes, final String message) {
		try {
			new ClassFile(bytes).parse();
			// The AssertionError from fail is not a KlassException, so it escapes the catch and
			// fails the test when parsing wrongly succeeds.
			fail(message);
		} catch (final KlassException ex) {
			assertEquals(message, ex.getMessage());
		}
	}
}
