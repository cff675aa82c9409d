package org.bitbucket.pelmezo.klass.attributes;

/**
 * Represents a deprecated attribute.
 */
public class Deprecated extends AbstractAttribute {

}
