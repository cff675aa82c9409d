package org.bitbucket.pelmezo.klass.constants;

import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Generic superclass for constants referencing two other constants.
 */
public abstract class AbstractReferencePair extends AbstractConstant {

	/** First and second internal referent */
	protected int reference1;
	protected int reference2;

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 */
	protected AbstractReferencePair(int index) {
		super(index);
	}

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 * @param reference1 the first referent of this constant (must be cast properly)
	 * @param reference2 the second referent of this constant (must be cast properly)
	 */
	protected AbstractReferencePair(int index, int reference1, int reference2) {
		super(index);
		this.reference1 = reference1;
		this.reference2 = reference2;
	}

	/**
	 * Determine whether this reference is pointing to the specified values.
	 * @param reference1 the index of the first constant
	 * @param reference2 the index of the second constant
	 * @return whether the first and second referents equal to {@code reference1} and {@code reference2}
	 */
	public boolean equals(int reference1, int reference2) {
		// Order matters: (3, 7) does not match a pair stored as (7, 3). This does not override
		// equals(Object).
		return this.reference1 == reference1 && this.reference2 == reference2;
	}

	/** {@inheritDoc} */
	@Override
	protected void parse(ByteBuffer buffer) {
		// Two two-byte indices in this order, and write emits them in the same order after the
		// tag.
		reference1 = buffer.readU2();
		reference2 = buffer.readU2();
	}

	/** {@inheritDoc} */
	@Override
	public void write(ByteBuffer buffer) {
		super.write(buffer);
		buffer.writeU2(reference1);
		buffer.writeU2(reference2);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Referents 3 and 7 print as "#3.#7".
		return String.format("#%d.#%d", reference1, reference2);
	}

}
