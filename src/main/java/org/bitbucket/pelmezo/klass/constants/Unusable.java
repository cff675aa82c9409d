package org.bitbucket.pelmezo.klass.constants;

import org.bitbucket.pelmezo.klass.KlassException;
import org.bitbucket.pelmezo.klass.data.ByteBuffer;

/**
 * Unusable constant.
 */
public final class Unusable extends AbstractConstant {

	/**
	 * Constructor.
	 */
	public Unusable() {
		// Index -1 lies outside any pool position.
		super(-1);
	}

	/**
	 * Parsing is not supported for this constant.
	 * @param buffer the buffer from which Java class file data is read
	 */
	@Override
	protected void parse(ByteBuffer buffer) {
		// No tag maps to this class, so parseConstant never creates one.
		throw new KlassException("Unusable#parse() should never be called");
	}

	/**
	 * Write does nothing, causing this constant to disappear.
	 * @param buffer the buffer to which Java class file data is written
	 */
	@Override
	public void write(ByteBuffer buffer) {
	}

}
