package org.bitbucket.pelmezo.klass.constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bitbucket.pelmezo.klass.KlassException;
import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Raw string.
 */
public final class RawString extends AbstractConstant {

	/** Internal value */
	private String value = "";

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 */
	public RawString(int index) {
		super(index);
	}

	/**
	 * Constructor.
	 * @param index the index of this constant in the constant pool
	 * @param value the value of this constant
	 */
	public RawString(int index, String value) {
		super(index);
		this.value = value;
	}

	/**
	 * Define equality for a {@link java.lang.String}.
	 * @param other the other of the comparison (must be a String)
	 * @return whether the value of this raw string is equal to {@code other}
	 */
	@Override
	public boolean equals(Object other) {
		// Matches only a String with the same value, or this same object. Another RawString with
		// equal text does not match.
		if (this == other) {
			return true;
		} else if (other instanceof String) {
			return value.equals(other);
		} else {
			return false;
		}
	}

	/**
	 * @return the value of this constant
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Parse this constant.
	 * @param buffer the buffer from which Java class file data is read
	 */
	@Override
	protected void parse(ByteBuffer buffer) {
		// The two-byte prefix counts bytes, not characters. The value is modified UTF-8, the form
		// readUTF reads together with that prefix.
		byte[] raw = buffer.read(2 + buffer.peekU2());
		try {
			value = new DataInputStream(new ByteArrayInputStream(raw)).readUTF();
		} catch (IOException e) {
			throw new KlassException("Invalid modified UTF-8 string", e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void write(ByteBuffer buffer) {
		super.write(buffer);

		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		// writeUTF writes modified UTF-8 after the encoded byte count: "héllo" has 5 characters but
		// 6 bytes, so 6 is written.
		try {
			new DataOutputStream(raw).writeUTF(value);
		} catch (IOException e) {
			throw new KlassException(e);
		}
		buffer.write(raw.toByteArray());
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return value;
	}

}
