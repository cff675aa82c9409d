package org.bitbucket.pelmezo.klass.constants;

/**
 * MethodType referencing a method signature (a CONSTANT_Utf8 containing a method descriptor).
 */
public class MethodType extends AbstractReference {

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 */
	public MethodType(int index) {
		// Listed at tag 16, it holds one two-byte index and prints as "#n" like other single
		// references.
		super(index);
	}

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 * @param reference the referent of this constant (must be cast properly)
	 */
	public MethodType(int index, int reference) {
		super(index, reference);
	}

}
