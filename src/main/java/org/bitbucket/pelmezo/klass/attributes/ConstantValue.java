package org.bitbucket.pelmezo.klass.attributes;

/**
 * Represents a constant value attribute (field in a class).
 */
public class ConstantValue extends AbstractReference {

}
