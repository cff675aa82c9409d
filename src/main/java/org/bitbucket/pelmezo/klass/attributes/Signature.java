package org.bitbucket.pelmezo.klass.attributes;

import org.bitbucket.pelmezo.klass.KlassException;
import org.bitbucket.pelmezo.klass.constants.RawString;

/**
 * Represents a class/method/field/local variable type signature attribute.
 */
public class Signature extends AbstractReference {

	/**
	 * @return the class/method/field/local variable type signature
	 */
	public String getSignature() {
		// Throws KlassException unless the referenced constant is a RawString.
		if (constant instanceof RawString) {
			return ((RawString) constant).getValue();
		} else {
			throw new KlassException("Signature contains invalid reference");
		}
	}

}
