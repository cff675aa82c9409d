/*
 * Field element whose name and descriptor references are passed to AbstractElement.
 */
package org.bitbucket.pelmezo.klass;

public class Field extends AbstractElement {
	Field() { super(); }
	Field(int nameReference, int descriptorReference) { super(nameReference, descriptorReference); }
}
