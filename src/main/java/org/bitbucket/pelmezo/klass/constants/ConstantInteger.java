package org.bitbucket.pelmezo.klass.constants;

import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Integer constant.
 */
public final class ConstantInteger extends AbstractConstant {

	/** Internal value */
	private int value;

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 */
	public ConstantInteger(int index) {
		super(index);
	}

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 * @param value the value of this constant
	 */
	public ConstantInteger(int index, int value) {
		super(index);
		this.value = value;
	}

	/**
	 * @return the value of this constant
	 */
	public int getValue() {
		return value;
	}

	/** {@inheritDoc} */
	@Override
	protected void parse(ByteBuffer buffer) {
		// The four bytes are taken as a signed int, so 0xFFFFFFFF reads as -1 and writes back as
		// the same bytes.
		value = buffer.readU4();
	}

	/** {@inheritDoc} */
	@Override
	public void write(ByteBuffer buffer) {
		super.write(buffer);
		buffer.writeU4(value);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return String.valueOf(value);
	}

}
