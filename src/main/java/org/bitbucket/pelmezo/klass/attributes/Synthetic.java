package org.bitbucket.pelmezo.klass.attributes;

/**
 * Represents a synthetic attribute.
 */
public class Synthetic extends AbstractAttribute {

}
