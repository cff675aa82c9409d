/*
 * Declared exceptions attribute, laid out as a U2 count followed by U2 class reference indexes;
 * parse resolves each index to a ClassReference, and write emits their indexes, so getSize must
 * match what write produces.
 */
package org.bitbucket.pelmezo.klass.attributes;

import java.util.ArrayList;
import java.util.List;

import org.bitbucket.pelmezo.klass.ConstantPool;
import org.bitbucket.pelmezo.klass.constants.ClassReference;
import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Represents a declared exceptions attribute (method in a class).
 */
public final class Exceptions extends AbstractAttribute {

	/** Properties */
	private final List<ClassReference> exceptions = new ArrayList<>();

	/** {@inheritDoc} */
	@Override
	public int getSize() {
		// Count plus one U2 per entry: three exceptions give 2 + 6 = 8 bytes.
		return 2 + 2 * exceptions.size();
	}

	/** {@inheritDoc} */
	@Override
	protected void parse(ConstantPool constants, ByteBuffer buffer) {
		buffer.forward(4);

		int exceptionsCount = buffer.readU2();

		for (int i = 0; i < exceptionsCount; i++) {
			// Entries keep file order, which write reproduces.
			exceptions.add(constants.get(ClassReference.class, buffer.readU2()));
		}
	}

	/** {@inheritDoc} */
	@Override
	public void write(ConstantPool constants, ByteBuffer buffer) {
		super.write(constants, buffer);
		buffer.writeU2(exceptions.size());

		for (ClassReference exception : exceptions) {
			buffer.writeU2(exception.getIndex());
		}
	}

}
