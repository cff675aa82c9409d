package org.bitbucket.pelmezo.klass.attributes;

import org.bitbucket.pelmezo.klass.ConstantPool;
import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Represents an attribute without a dedicated class; its data is kept as raw bytes.
 */
public class Unknown extends AbstractAttribute {

	/** Properties */
	private final String name;
	private byte[] data;

	/**
	 * Constructor.
	 * @param name the name of this unknown attribute
	 */
	public Unknown(String name) {
		this.name = name;
	}

	/** {@inheritDoc} */
	@Override
	public int getSize() {
		// Valid only after parse, since parse alone sets data.
		return data.length;
	}

	/** {@inheritDoc} */
	@Override
	protected void parse(ConstantPool constants, ByteBuffer buffer) {
		// The whole body is kept verbatim, whatever its length.
		data = buffer.read(buffer.readU4());
	}

	/** {@inheritDoc} */
	@Override
	public void write(ConstantPool constants, ByteBuffer buffer) {
		// Writes the stored name rather than the class name, so the attribute name read in is the
		// one written out.
		buffer.writeU2(constants.getRawStringIndex(name));
		buffer.writeU4(getSize());
		buffer.write(data);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return name;
	}

}
