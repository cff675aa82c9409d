/*
 * Attribute whose body is one constant pool index, resolved to a constant on parse and written
 * back as that constant's index.
 */
package org.bitbucket.pelmezo.klass.attributes;

import org.bitbucket.pelmezo.klass.ConstantPool;
import org.bitbucket.pelmezo.klass.constants.AbstractConstant;
import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Common class for where attributes contain a single constant reference.
 */
public abstract class AbstractReference extends AbstractAttribute {

	/** Reference */
	protected AbstractConstant constant;

	/** Protected constructor */
	protected AbstractReference() {
	}

	/** {@inheritDoc} */
	@Override
	public int getSize() {
		return 0x02;
	}

	/** {@inheritDoc} */
	@Override
	protected void parse(ConstantPool constants, ByteBuffer buffer) {
		// The stored length is skipped, not checked as the base parse does.
		buffer.forward(0x04);
		constant = constants.get(buffer.readU2());
	}

	/** {@inheritDoc} */
	@Override
	public void write(ConstantPool constants, ByteBuffer buffer) {
		// Base write emits the name index and length 2 before the index.
		super.write(constants, buffer);
		buffer.writeU2(constant.getIndex());
	}

}
