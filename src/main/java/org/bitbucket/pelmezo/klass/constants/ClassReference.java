package org.bitbucket.pelmezo.klass.constants;

/**
 * Class reference.
 */
public final class ClassReference extends AbstractReference {

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 */
	public ClassReference(int index) {
		// Listed at tag 7 in the constant table, it holds one two-byte pool index.
		super(index);
	}

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 * @param reference the referent of this constant (must be cast properly)
	 */
	public ClassReference(int index, int reference) {
		super(index, reference);
	}

}
