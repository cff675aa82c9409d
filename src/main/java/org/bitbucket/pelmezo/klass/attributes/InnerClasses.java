package org.bitbucket.pelmezo.klass.attributes;

import java.util.ArrayList;
import java.util.List;

import org.bitbucket.pelmezo.klass.ConstantPool;
import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Represents an inner classes attribute.
 */
public class InnerClasses extends AbstractAttribute {

	/** Inner classes */
	private final List<InnerClass> innerClasses = new ArrayList<>();

	/** {@inheritDoc} */
	@Override
	public int getSize() {
		// A two-byte count plus 8 bytes per entry, so two entries give 18.
		int size = 0x02;

		for (InnerClass innerClass : innerClasses) {
			size += innerClass.getSize();
		}

		return size;
	}

	/** {@inheritDoc} */
	@Override
	protected void parse(ConstantPool constants, ByteBuffer buffer) {
		// The length is skipped, and the entry count alone decides how much is read.
		buffer.forward(0x04);

		int innerClassesCount = buffer.readU2();

		for (int i = 0x00; i < innerClassesCount; i++) {
			InnerClass innerClass = new InnerClass();
			innerClass.parse(constants, buffer);
			innerClasses.add(innerClass);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void write(ConstantPool constants, ByteBuffer buffer) {
		super.write(constants, buffer);

		buffer.writeU2(innerClasses.size());

		for (InnerClass innerClass : innerClasses) {
			innerClass.write(constants, buffer);
		}
	}

	/**
	 * An inner class entry.
	 */
	public class InnerClass {

		/** Property innerReference, outerReference, nameReference, access */
		private int innerReference = 0;
		private int outerReference = 0;
		private int nameReference = 0;
		private int access = 0;

		/**
		 * @return the size of this inner class in bytes
		 */
		public int getSize() {
			// Four two-byte fields.
			return 0x08;
		}

		/**
		 * Parse this inner class.
		 * @param constants the constant pool from which {@code buffer} is retrieved
		 * @param buffer the buffer from which Java class file data is read
		 */
		public void parse(ConstantPool constants, ByteBuffer buffer) {
			// All four fields stay raw two-byte values. The pool is consulted on neither parse nor
			// write, so the indices pass through unchanged.
			innerReference = buffer.readU2();
			outerReference = buffer.readU2();
			nameReference = buffer.readU2();
			access = buffer.readU2();
		}

		/**
		 * Write this inner class.
		 * @param constants the constant pool to which {@code buffer} belongs
		 * @param buffer the buffer to which Java class file data is written
		 */
		public void write(ConstantPool constants, ByteBuffer buffer) {
			buffer.writeU2(innerReference);
			buffer.writeU2(outerReference);
			buffer.writeU2(nameReference);
			buffer.writeU2(access);
		}

	}

}
