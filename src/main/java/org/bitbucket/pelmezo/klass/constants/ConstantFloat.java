package org.bitbucket.pelmezo.klass.constants;

import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Float constant.
 */
public final class ConstantFloat extends AbstractConstant {

	/** Internal value */
	private float value;

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 */
	public ConstantFloat(int index) {
		super(index);
	}

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 * @param value the value of this constant
	 */
	public ConstantFloat(int index, float value) {
		super(index);
		this.value = value;
	}

	/**
	 * @return the value of this constant
	 */
	public float getValue() {
		return value;
	}

	/** {@inheritDoc} */
	@Override
	protected void parse(ByteBuffer buffer) {
		// The four bytes are the raw float bits, not a numeric value.
		value = Float.intBitsToFloat(buffer.readU4());
	}

	/** {@inheritDoc} */
	@Override
	public void write(ByteBuffer buffer) {
		super.write(buffer);
		// floatToIntBits writes every NaN as the canonical NaN, so other NaN bit patterns do not
		// survive a round trip.
		buffer.writeU4(Float.floatToIntBits(value));
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return String.valueOf(value);
	}

}
