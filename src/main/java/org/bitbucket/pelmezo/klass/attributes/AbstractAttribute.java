package org.bitbucket.pelmezo.klass.attributes;

import org.bitbucket.pelmezo.klass.ConstantPool;
import org.bitbucket.pelmezo.klass.KlassException;
import org.bitbucket.pelmezo.klass.constants.RawString;
import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Common superclass for all attributes.
 */
public abstract class AbstractAttribute {

	/** Static class loader */
	public static ClassLoader LOADER = AbstractAttribute.class.getClassLoader();

	/** Static package */
	public static String PACKAGE = AbstractAttribute.class.getPackage().getName() + ".";

	/**
	 * Parse and return an attribute.
	 * @param constants the constant pool from which {@code buffer} is retrieved
	 * @param buffer the buffer from which Java class file data is read
	 * @return an attribute
	 */
	public static AbstractAttribute parseAttribute(ConstantPool constants, ByteBuffer buffer) {
		// The two-byte name index comes first, and the name picks the attribute class: "Code"
		// loads Code from this package.
		String name = constants.get(RawString.class, buffer.readU2()).toString();
		AbstractAttribute attribute;

		try {
			// A name with no matching class in this package is kept as an Unknown attribute
			// holding its raw bytes.
			Class<?> attributeClass = LOADER.loadClass(PACKAGE + name);
			Object o = attributeClass.newInstance();

			if (o instanceof AbstractAttribute) {
				attribute = (AbstractAttribute) o;
			} else {
				throw new KlassException("Programming error: " + name + " does not extend AbstractAttribute");
			}
		} catch (ClassNotFoundException ex) {
			attribute = new Unknown(name);
		} catch (InstantiationException | IllegalAccessException ex) {
			// A matching class that is abstract or lacks a public no-arg constructor ends here
			// instead of falling back to Unknown.
			throw new KlassException("Programming error: " + name + " does not have a default constructor");
		}

		// Each parse starts at the four-byte length, just after the name index read above.
		attribute.parse(constants, buffer);
		return attribute;
	}

	/** Protected constructor */
	protected AbstractAttribute() {
	}

	/**
	 * @return the size of this attribute in bytes (excluding the 2-byte name index and the 4-byte length)
	 */
	public int getSize() {
		return 0;
	}

	/**
	 * Parse this attribute.
	 * @param constants the constant pool from which {@code buffer} is retrieved
	 * @param buffer the buffer from which Java class file data is read
	 */
	protected void parse(ConstantPool constants, ByteBuffer buffer) {
		// Subclasses that keep this parse, such as Deprecated and Synthetic, carry no body, so
		// their length field must be zero.
		if (buffer.readU4() != 0) {
			// Assert that size matches up
			throw new KlassException(getClass().getSimpleName() + " must have a size of zero");
		}
	}

	/**
	 * Write this attribute to a buffer.
	 * @param constants the constant pool to which {@code buffer} belongs
	 * @param buffer the buffer to which Java class file data is written
	 */
	public void write(ConstantPool constants, ByteBuffer buffer) {
		// The name written is the simple class name, so renaming a subclass changes the name in
		// the output and stops it being recognised on parse.
		buffer.writeU2(constants.getRawStringIndex(getClass().getSimpleName()));
		buffer.writeU4(getSize());
	}

	/**
	 * @return a human-readable representation of this attribute
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

}
