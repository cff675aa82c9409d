package org.bitbucket.pelmezo.klass.constants;

import java.lang.reflect.InvocationTargetException;

import org.bitbucket.pelmezo.klass.KlassException;
import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Common superclass for all constants.
 */
public abstract class AbstractConstant {

	/** Unused constant */
	public static final AbstractConstant UNUSABLE = new Unusable();

	/** List of constant classes */
	private static final Class<? extends AbstractConstant>[] CONSTANT_CLASSES = new Class[] {
			null,
			RawString.class,
			null,
			ConstantInteger.class,
			ConstantFloat.class,
			ConstantLong.class,
			ConstantDouble.class,
			ClassReference.class,
			StringReference.class,
			FieldReference.class,
			MethodReference.class,
			InterfaceMethodReference.class,
			NameAndType.class,
			null,
			null,
			MethodHandle.class,
			MethodType.class,
			null,
			InvokeDynamic.class
	};

	/**
	 * Parse a new constant.
	 * @param index the index of this constant in the constant pool
	 * @param buffer the buffer from which Java class file data is read
	 * @return the parsed constant
	 */
	public static AbstractConstant parseConstant(int index, ByteBuffer buffer) {
		AbstractConstant constant;

		int tag = buffer.readU1();

		try {
			// The tag indexes CONSTANT_CLASSES, and a null slot or a tag above 18 lands in the
			// catch below. Each constant class needs a public constructor taking the pool index.
			constant = CONSTANT_CLASSES[tag].getConstructor(int.class).newInstance(index);
		} catch (ArrayIndexOutOfBoundsException | NullPointerException ex) {
			throw new KlassException("Invalid constant tag (" + tag + ")");
		} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
			// The array lookup cannot fail here, since the tag already resolved to a class.
			throw new KlassException("Programming error: " + CONSTANT_CLASSES[tag].getSimpleName()
					+ " does not have a default constructor");
		}

		constant.parse(buffer);
		return constant;
	}

	/** Constant index */
	private final int index;

	/**
	 * Protected constructor.
	 * @param index the constant pool index for this constant
	 */
	protected AbstractConstant(int index) {
		this.index = index;
	}

	/**
	 * Marked non-final so that subclasses can implement.
	 * @return {@code this == o}
	 */
	@Override
	public boolean equals(Object other) {
		// This is identity comparison, left overridable for subclasses.
		return super.equals(other);
	}

	/**
	 * @return the constant pool index for this constant
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Not supported.
	 * @return undefined
	 * @throws org.bitbucket.pelmezo.klass.KlassException always
	 */
	@Override
	public int hashCode() {
		// Constants therefore cannot serve as keys in hash-based collections.
		throw new KlassException("Constant#hashCode() is not defined");
	}

	/**
	 * Parse this constant.
	 * @param buffer the buffer from which Java class file data is read
	 */
	protected abstract void parse(ByteBuffer buffer);

	/**
	 * Write this constant to a buffer.
	 * @param buffer the buffer to which Java class file data is written
	 */
	public void write(ByteBuffer buffer) {
		// Only an exact class match writes a tag. A class absent from the table, or a subclass of
		// a listed one, writes no tag. Subclasses write their payload after this call.
		for (int tag = 1; tag < CONSTANT_CLASSES.length; tag++) {
			if (this.getClass() == CONSTANT_CLASSES[tag]) {
				buffer.writeU1(tag);
				return;
			}
		}
	}

}
