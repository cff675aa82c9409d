/*
 * Unchecked exception for this package; each constructor passes message and cause straight to
 * RuntimeException.
 */
package org.bitbucket.pelmezo.klass;

public final class KlassException extends RuntimeException {
	public KlassException() { super(); }
	public KlassException(String message) { super(message); }
	public KlassException(String message, Throwable cause) { super(message, cause); }
	public KlassException(Throwable cause) { super(cause); }
}
