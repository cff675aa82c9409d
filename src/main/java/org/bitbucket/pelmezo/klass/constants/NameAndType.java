package org.bitbucket.pelmezo.klass.constants;

import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Name and type.
 */
public final class NameAndType extends AbstractConstant {

	/** Name and type internal referent */
	protected int nameReference;
	protected int typeReference;

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 */
	public NameAndType(int index) {
		// Listed at tag 12, it reads and writes the name index before the type index.
		super(index);
	}

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 * @param nameReference the name referent of this constant (must be cast properly)
	 * @param typeReference the type referent of this constant (must be cast properly)
	 */
	public NameAndType(int index, int nameReference, int typeReference) {
		super(index);
		this.nameReference = nameReference;
		this.typeReference = typeReference;
	}

	/**
	 * Determine whether this reference is pointing to the specified values.
	 * @param nameReference the index of the name constant
	 * @param typeReference the index of the type constant
	 * @return whether the name and type referents equal to {@code nameReference} and {@code typeReference}
	 */
	public boolean equals(int nameReference, int typeReference) {
		// The argument order is name then type. This does not override equals(Object).
		return this.nameReference == nameReference && this.typeReference == typeReference;
	}

	/**
	 * Parse this constant.
	 * @param buffer the buffer from which Java class file data is read
	 */
	@Override
	protected void parse(ByteBuffer buffer) {
		nameReference = buffer.readU2();
		typeReference = buffer.readU2();
	}

	/** {@inheritDoc} */
	@Override
	public void write(ByteBuffer buffer) {
		super.write(buffer);
		buffer.writeU2(nameReference);
		buffer.writeU2(typeReference);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Name 3 and type 4 print as "#3:#4", with a colon where reference pairs use a dot.
		return String.format("#%d:#%d", nameReference, typeReference);
	}

}
