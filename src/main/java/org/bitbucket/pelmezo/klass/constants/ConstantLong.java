package org.bitbucket.pelmezo.klass.constants;

import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Long constant.
 */
public final class ConstantLong extends AbstractConstant {

	/** Internal value */
	private long value;

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 */
	public ConstantLong(int index) {
		super(index);
	}

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 * @param value the value of this constant
	 */
	public ConstantLong(int index, long value) {
		super(index);
		this.value = value;
	}

	/**
	 * @return the value of this constant
	 */
	public long getValue() {
		return value;
	}

	/** {@inheritDoc} */
	@Override
	protected void parse(ByteBuffer buffer) {
		value = buffer.readU4();
		// The mask stops the low word sign-extending. High 0x00000001 and low 0xFFFFFFFF give
		// 0x1FFFFFFFF rather than 0xFFFFFFFF.
		value = (value << 32) + (buffer.readU4() & 0xffffffffL);
	}

	/** {@inheritDoc} */
	@Override
	public void write(ByteBuffer buffer) {
		super.write(buffer);
		// The high word is written first, then the low.
		buffer.writeU4((int) (value >>> 32));
		buffer.writeU4((int) value);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return String.valueOf(value);
	}

}
