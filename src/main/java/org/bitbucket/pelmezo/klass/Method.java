/*
 * Method element whose bytecode is read from and written to its Code attribute.
 */
package org.bitbucket.pelmezo.klass;

import org.bitbucket.pelmezo.klass.attributes.Code;

public class Method extends AbstractElement {
	Method() { super(); }
	Method(int nameReference, int descriptorReference) { super(nameReference, descriptorReference); }
	
	/**
	 * When the method has no Code attribute, an empty array is returned instead of null.
	 */
	public byte[] getBytecode() {
		try {
			return getAttribute(Code.class).getBytecode();
		}
		catch (NullPointerException ex) { /* no Code attribute */ }
		
		return new byte[0];
	}
	
	public void setBytecode(int stackMax, int localMax, byte[] bytecode) {
		Code code = getAttribute(Code.class);
		
		// The Code attribute is created and attached on first use, so later calls update that same
		// one.
		if (code == null) {
			code = new Code();
			attributes.add(code);
		}
		
		code.setBytecode(stackMax, localMax, bytecode);
	}
}
