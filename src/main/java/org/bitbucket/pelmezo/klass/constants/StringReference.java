package org.bitbucket.pelmezo.klass.constants;

/**
 * String reference.
 */
public final class StringReference extends AbstractReference {

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 */
	public StringReference(int index) {
		// Listed at tag 8 in the constant table, it holds one two-byte pool index.
		super(index);
	}

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 * @param reference the referent of this constant (must be cast properly)
	 */
	public StringReference(int index, int reference) {
		super(index, reference);
	}

}
