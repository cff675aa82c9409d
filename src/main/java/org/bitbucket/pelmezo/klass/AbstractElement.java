/*
 * Shared base for class-file members that carry access flags, a name index, a descriptor index and
 * a list of attributes, all held as constant pool references. parse reads these from a ByteBuffer
 * in the order access, name, descriptor, attribute count, attributes, and write emits them in that
 * same order, so a parsed element writes back with the same layout. Attributes keep insertion
 * order and are looked up by type.
 */
package org.bitbucket.pelmezo.klass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.bitbucket.pelmezo.klass.attributes.AbstractAttribute;
import org.bitbucket.pelmezo.klass.data.ByteBuffer;
import org.bitbucket.pelmezo.klass.enums.Access;

abstract class AbstractElement {

	/**
	 * Raw access bit mask; getAccess and setAccess convert it with Access, passing the runtime
	 * subclass along with the bits.
	 */
	protected int access = 0;
	protected int nameReference;
	protected int descriptorReference;
	protected final List<AbstractAttribute> attributes = new ArrayList<>();

	protected AbstractElement() {
		nameReference = 0;
		descriptorReference = 0;
	}

	protected AbstractElement(final int nameReference, final int descriptorReference) {
		this.nameReference = nameReference;
		this.descriptorReference = descriptorReference;
	}

	/**
	 * Overloads rather than overrides Object.equals: compares only the two constant pool indices,
	 * ignoring access and attributes.
	 */
	public boolean equals(final int nameReference, final int descriptorReference) {
		return this.nameReference == nameReference && this.descriptorReference == descriptorReference;
	}

	public EnumSet<Access> getAccess() {
		return Access.toFlags(getClass(), this.access);
	}

	public void setAccess(final Access... flags) {
		this.access = Access.toBits(getClass(), flags);
	}

	public List<AbstractAttribute> getAttributes() {
		return Collections.unmodifiableList(this.attributes);
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractAttribute> T getAttribute(final Class<T> attributeClass) {
		for (final AbstractAttribute attribute : this.attributes) {
			if (attributeClass.isInstance(attribute)) {
				return (T) attribute;
			}
		}
		return null;
	}

	public void setAttribute(final AbstractAttribute attribute) {
		setAttribute(attribute, false);
	}

	/**
	 * With isUnique, only the first existing attribute matching the new one's runtime class is
	 * removed before the new one is appended at the end; without it, attributes of the same type
	 * accumulate.
	 */
	public void setAttribute(final AbstractAttribute attribute, final boolean isUnique) {
		if (isUnique) {
			final AbstractAttribute old = getAttribute(attribute.getClass());
			if (old != null) {
				this.attributes.remove(old);
			}
		}
		this.attributes.add(attribute);
	}

	public int getDescriptorReference() {
		return this.descriptorReference;
	}

	public void setDescriptorReference(final int descriptorReference) {
		this.descriptorReference = descriptorReference;
	}

	public int getNameReference() {
		return this.nameReference;
	}

	public void setNameReference(final int nameReference) {
		this.nameReference = nameReference;
	}

	/**
	 * Each value is read as u2; the attribute count says how many attributes follow, so a count of
	 * 0 leaves the list as it is. Parsed attributes are appended to whatever the list already
	 * holds.
	 */
	public void parse(final ConstantPool constants, final ByteBuffer buffer) {
		this.access = buffer.readU2();
		this.nameReference = buffer.readU2();
		this.descriptorReference = buffer.readU2();

		// Attributes
		final int attributesCount = buffer.readU2();
		for (int i = 0; i < attributesCount; ++i) {
			this.attributes.add(AbstractAttribute.parseAttribute(constants, buffer));
		}
	}

	public void write(final ConstantPool constants, final ByteBuffer buffer) {
		buffer.writeU2(this.access);
		buffer.writeU2(this.nameReference);
		buffer.writeU2(this.descriptorReference);

		// Attributes
		buffer.writeU2(this.attributes.size());
		for (final AbstractAttribute attribute : this.attributes) {
			attribute.write(constants, buffer);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
