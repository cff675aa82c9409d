package org.bitbucket.pelmezo.klass.constants;

import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Method handle constant.
 */
public class MethodHandle extends AbstractConstant {

	/** Properties */
	protected int kind;
	protected int reference;

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 */
	public MethodHandle(int index) {
		// Listed at tag 15, its payload is a one-byte kind and a two-byte referent, three bytes in
		// all.
		super(index);
	}

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 * @param kind the kind of this method handle (must be cast properly)
	 * @param reference the referent of this constant (must be cast properly)
	 */
	public MethodHandle(int index, int kind, int reference) {
		super(index);
		this.kind = kind;
		this.reference = reference;
	}

	/**
	 * Determine whether this reference is pointing to the specified values.
	 * @param kind the kind of this method handle
	 * @param reference the referent of this method handle
	 * @return whether the kind and referent equal to {@code kind} and {@code reference}
	 */
	public boolean equals(int kind, int reference) {
		// Both values must match. This does not override equals(Object).
		return this.kind == kind && this.reference == reference;
	}

	/** {@inheritDoc} */
	@Override
	protected void parse(ByteBuffer buffer) {
		kind = buffer.readU1();
		reference = buffer.readU2();
	}

	/** {@inheritDoc} */
	@Override
	public void write(ByteBuffer buffer) {
		super.write(buffer);
		buffer.writeU1(kind);
		buffer.writeU2(reference);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Kind 5 and referent 12 print as "(5) #12".
		return String.format("(%d) #%d", kind, reference);
	}

}
