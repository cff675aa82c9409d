package org.bitbucket.pelmezo.klass.constants;

import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Generic superclass for constants referencing one other constant.
 */
public abstract class AbstractReference extends AbstractConstant {

	/** Internal referent */
	protected int reference;

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 */
	protected AbstractReference(int index) {
		super(index);
	}

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 * @param reference the referent of this constant (must be cast properly)
	 */
	protected AbstractReference(int index, int reference) {
		super(index);
		this.reference = reference;
	}

	/**
	 * Determine whether this reference is pointing to the specified value.
	 * @param index the index of the constant
	 * @return whether the referent is equals to {@code index}
	 */
	public boolean equals(int index) {
		// This overloads equals rather than overriding equals(Object), and it compares only the
		// referent index.
		return reference == index;
	}

	/**
	 * @return the index of the wrapped constant
	 */
	public int getValue() {
		return reference;
	}

	/** {@inheritDoc} */
	@Override
	protected void parse(ByteBuffer buffer) {
		// The referent is a two-byte pool index.
		reference = buffer.readU2();
	}

	/** {@inheritDoc} */
	@Override
	public void write(ByteBuffer buffer) {
		// The tag byte comes first, then the two-byte referent.
		super.write(buffer);
		buffer.writeU2(reference);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Referent 5 prints as "#5".
		return String.format("#%d", reference);
	}

}
