package org.bitbucket.pelmezo.klass.constants;

import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Double constant.
 */
public final class ConstantDouble extends AbstractConstant {

	/** Internal value */
	private double value;

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 */
	public ConstantDouble(int index) {
		super(index);
	}

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 * @param value the value of this constant
	 */
	public ConstantDouble(int index, double value) {
		super(index);
		this.value = value;
	}

	/**
	 * @return the value of this constant
	 */
	public double getValue() {
		return value;
	}

	/** {@inheritDoc} */
	@Override
	protected void parse(ByteBuffer buffer) {
		long bits = buffer.readU4();
		// The mask stops a low word with its top bit set from sign-extending into the high word.
		// The combined 64 bits are the raw double bits.
		bits = (bits << 32) + (buffer.readU4() & 0xffffffffL);
		value = Double.longBitsToDouble(bits);
	}

	/** {@inheritDoc} */
	@Override
	public void write(ByteBuffer buffer) {
		super.write(buffer);

		long bits = Double.doubleToLongBits(value);
		// The high word is written first, then the low. doubleToLongBits writes every NaN as the
		// canonical NaN.
		buffer.writeU4((int) (bits >>> 32));
		buffer.writeU4((int) bits);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return String.valueOf(value);
	}

}
