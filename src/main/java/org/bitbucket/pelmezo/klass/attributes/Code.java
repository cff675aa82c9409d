package org.bitbucket.pelmezo.klass.attributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bitbucket.pelmezo.klass.ConstantPool;
import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Represents the Code_attribute structure.
 */
public class Code extends AbstractAttribute {

	/** Property stackMax, localMax, bytecode */
	private int stackMax = 0;
	private int localMax = 0;
	private byte[] bytecode = null;

	/** Exception stuff */
	private final List<ExceptionEntry> exceptions = new ArrayList<>();

	/** Attributes stuff (recursive) */
	private final List<AbstractAttribute> attributes = new ArrayList<>();

	/**
	 * @return a copy of this methods bytecode
	 */
	public byte[] getBytecode() {
		// Bytecode is null until setBytecode or parse has run.
		return Arrays.copyOf(bytecode, bytecode.length);
	}

	/**
	 * Define a new bytecode for this method.
	 * @param stackMax the maximum stack size required by {@code bytecode}
	 * @param localMax the maximum number of local variables used by {@code bytecode}
	 * @param bytecode the bytecode for this function
	 */
	public void setBytecode(int stackMax, int localMax, byte[] bytecode) {
		this.stackMax = stackMax;
		this.localMax = localMax;
		this.bytecode = Arrays.copyOf(bytecode, bytecode.length);
	}

	/** {@inheritDoc} */
	@Override
	public int getSize() {
		// 12 = max stack 2 + max locals 2 + code length 4 + exception count 2 + attribute count 2.
		// Ten bytes of bytecode and one exception entry give 12 + 10 + 8 = 30.
		int size = 0x0c + bytecode.length;

		for (ExceptionEntry exception : exceptions) {
			size += exception.getSize();
		}

		for (AbstractAttribute attribute : attributes) {
			// Each nested attribute also adds its 6-byte name and length header.
			size += 0x06 + attribute.getSize();
		}

		return size;
	}

	/** {@inheritDoc} */
	@Override
	protected void parse(ConstantPool constants, ByteBuffer buffer) {
		// Skip length
		buffer.forward(0x04);

		// Main part
		stackMax = buffer.readU2();
		localMax = buffer.readU2();
		// The bytecode length is a four-byte field, unlike the two-byte counts that follow.
		bytecode = buffer.read(buffer.readU4());

		// Exceptions
		int exceptionsCount = buffer.readU2();

		for (int i = 0x00; i < exceptionsCount; i++) {
			ExceptionEntry entry = new ExceptionEntry();
			entry.parse(constants, buffer);
			exceptions.add(entry);
		}

		// Attributes
		int attributesCount = buffer.readU2();

		for (int i = 0x00; i < attributesCount; i++) {
			// Nested attributes go through the same name dispatch, so they may nest further.
			attributes.add(parseAttribute(constants, buffer));
		}
	}

	/** {@inheritDoc} */
	@Override
	public void write(ConstantPool constants, ByteBuffer buffer) {
		// Write order mirrors parse: header, limits, bytecode, exception table, then nested
		// attributes.
		super.write(constants, buffer);

		// Main part
		buffer.writeU2(stackMax);
		buffer.writeU2(localMax);
		buffer.writeU4(bytecode.length);
		buffer.write(bytecode);

		// Exceptions
		buffer.writeU2(exceptions.size());

		for (ExceptionEntry exception : exceptions) {
			exception.write(constants, buffer);
		}

		// Attributes
		buffer.writeU2(attributes.size());

		for (AbstractAttribute attribute : attributes) {
			attribute.write(constants, buffer);
		}
	}

	/**
	 * An exception table entry.
	 */
	public class ExceptionEntry {

		/** Properties */
		private int startBCI = 0;
		private int endBCI = 0;
		private int handlerBCI = 0;
		private int catchType = 0;

		/**
		 * @return the size of this entry in bytes
		 */
		public int getSize() {
			// Four two-byte fields.
			return 0x08;
		}

		/**
		 * Parse this exception entry.
		 * @param constants the constant pool from which {@code buffer} is retrieved
		 * @param buffer the buffer from which Java class file data is read
		 */
		public void parse(ConstantPool constants, ByteBuffer buffer) {
			// Offsets and the catch type index stay raw numbers. They are never resolved against
			// the pool and are written back unchanged.
			startBCI = buffer.readU2();
			endBCI = buffer.readU2();
			handlerBCI = buffer.readU2();
			catchType = buffer.readU2();
		}

		/**
		 * Write this exception entry to a buffer.
		 * @param constants the constant pool to which {@code buffer} belongs
		 * @param buffer the buffer to which Java class file data is written
		 */
		public void write(ConstantPool constants, ByteBuffer buffer) {
			buffer.writeU2(startBCI);
			buffer.writeU2(endBCI);
			buffer.writeU2(handlerBCI);
			buffer.writeU2(catchType);
		}

	}

}
