package org.bitbucket.pelmezo.klass.attributes;

/**
 * Represents a source file attribute.
 */
public class SourceFile extends AbstractReference {

}
