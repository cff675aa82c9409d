package org.bitbucket.pelmezo.klass.constants;

/**
 * Field reference.
 */
public final class FieldReference extends AbstractReferencePair {

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 */
	public FieldReference(int index) {
		// Listed at tag 9 in the constant table, it holds two two-byte pool indices.
		super(index);
	}

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 * @param reference1 the first referent of this constant (must be cast properly)
	 * @param reference2 the second referent of this constant (must be cast properly)
	 */
	public FieldReference(int index, int reference1, int reference2) {
		super(index, reference1, reference2);
	}

}
