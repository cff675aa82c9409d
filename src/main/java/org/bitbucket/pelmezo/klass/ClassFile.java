/*
 * Models a whole Java class file: header, constant pool, class access flags, this and super class
 * indices, interface indices, fields, methods and class attributes. A byte array given to the
 * constructor is decoded only on request, in two stages: parseSpecification reads up to the
 * interface list and parseBody reads fields, methods and attributes. Both stages read from one
 * shared ByteBuffer cursor, so the body stage must run after the specification stage. Lookups by
 * name and descriptor resolve stored indices through the constant pool, and additions put new
 * strings into it.
 */
package org.bitbucket.pelmezo.klass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.bitbucket.pelmezo.klass.attributes.AbstractAttribute;
import org.bitbucket.pelmezo.klass.constants.RawString;
import org.bitbucket.pelmezo.klass.data.ByteBuffer;
import org.bitbucket.pelmezo.klass.enums.Access;
import org.bitbucket.pelmezo.klass.enums.Version;

public class ClassFile {

	/**
	 * Every class file starts with this value; parseSpecification rejects input whose first four
	 * bytes differ, and write emits it first.
	 */
	private static final int CLASS_FILE_MAGIC_WORD = 0xCAFEBABE;

	/**
	 * NONE before anything is read, SPEC after the header through the interfaces, FULL once the
	 * body is read or when there is nothing to parse.
	 */
	private enum ParseState {
		NONE,
		SPEC,
		FULL;
	}

	private final ByteBuffer buffer;
	private ParseState parseState = ParseState.NONE;
	/**
	 * Default for a class built from scratch; parseSpecification replaces it with the version read
	 * from the input.
	 */
	private Version version = Version.JAVA_8;
	private final ConstantPool constants = new ConstantPool();
	private int access = 0;
	private int thisReference = 0;
	private int superReference = 0;
	/**
	 * Constant pool indices of the interface class entries, not names; getInterfaces resolves
	 * them.
	 */
	private final List<Integer> interfaces = new ArrayList<>();
	private final List<Field> fields = new ArrayList<>();
	private final List<Method> methods = new ArrayList<>();
	private final List<AbstractAttribute> attributes = new ArrayList<>();

	public ClassFile() {
		this.buffer = new ByteBuffer();
		// A new class has nothing to parse, so marking it FULL turns both parse stages into
		// no-ops.
		this.parseState = ParseState.FULL;
	}

	public ClassFile(final byte[] classFile) {
		// State stays NONE; the bytes are only decoded when parse or parseSpecification is called.
		this.buffer = new ByteBuffer(classFile);
	}

	/**
	 * Serializes into a fresh buffer, leaving the input buffer and its read position untouched.
	 */
	public byte[] asArray() {
		final ByteBuffer out = new ByteBuffer();
		write(out);
		return out.asArray();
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

	public ConstantPool getConstantPool() {
		return this.constants;
	}

	/**
	 * Builds a new list on every call by resolving each stored index to its string, so editing it
	 * does not change the class.
	 */
	public List<String> getInterfaces() {
		final List<String> names = new ArrayList<>();
		for (final Integer reference : this.interfaces) {
			names.add(this.constants.getAsString(reference));
		}
		return names;
	}

	/**
	 * Adds a class entry to the constant pool and records its index; an index already in the list
	 * is not added again.
	 */
	public void setInterface(final String name) {
		final int reference = this.constants.addClassReferenceIndex(name);
		if (!this.interfaces.contains(reference)) {
			this.interfaces.add(reference);
		}
	}

	/**
	 * Returns the existing field with this name and descriptor if there is one, otherwise creates
	 * it, so repeated calls never add duplicates.
	 */
	public Field addField(final String name, final String descriptor) {
		return getField(name, descriptor, true);
	}

	public Field getField(final String name, final String descriptor) {
		return getField(name, descriptor, false);
	}

	public List<Field> getFields() {
		return Collections.unmodifiableList(this.fields);
	}

	/**
	 * Compares resolved RawString text, not indices. Returning right after remove keeps the
	 * enhanced for loop from continuing over a modified list, which would throw
	 * ConcurrentModificationException. Only the first match is removed; an unmatched pair does
	 * nothing.
	 */
	public void removeField(final String name, final String descriptor) {
		if (name != null && descriptor != null) {
			for (final Field field : this.fields) {
				final String fieldName = this.constants.get(RawString.class, field.getNameReference()).getValue();
				final String fieldDescriptor = this.constants.get(RawString.class, field.getDescriptorReference()).getValue();
				if (name.equals(fieldName) && descriptor.equals(fieldDescriptor)) {
					this.fields.remove(field);
					return;
				}
			}
		} else {
			throw new KlassException("ClassFile#removeField() arguments cannot be null");
		}
	}

	public Method addMethod(final String name, final String descriptor) {
		return getMethod(name, descriptor, true);
	}

	public Method getMethod(final String name, final String descriptor) {
		return getMethod(name, descriptor, false);
	}

	public List<Method> getMethods() {
		return Collections.unmodifiableList(this.methods);
	}

	public void removeMethod(final String name, final String descriptor) {
		if (name != null && descriptor != null) {
			for (final Method method : this.methods) {
				final String methodName = this.constants.get(RawString.class, method.getNameReference()).getValue();
				final String methodDescriptor = this.constants.get(RawString.class, method.getDescriptorReference()).getValue();
				if (name.equals(methodName) && descriptor.equals(methodDescriptor)) {
					this.methods.remove(method);
					return;
				}
			}
		} else {
			throw new KlassException("ClassFile#removeMethod() arguments cannot be null");
		}
	}

	public String getName() {
		return this.constants.getAsString(this.thisReference);
	}

	public int getNameReference() {
		return this.thisReference;
	}

	public void setName(final String name) {
		this.thisReference = this.constants.addClassReferenceIndex(name);
	}

	public String getSuper() {
		return this.constants.getAsString(this.superReference);
	}

	public int getSuperReference() {
		return this.superReference;
	}

	public void setSuper(final String name) {
		this.superReference = this.constants.addClassReferenceIndex(name);
	}

	public Version getVersion() {
		return this.version;
	}

	public void setVersion(final Version version) {
		this.version = version;
	}

	public void parse() {
		parseSpecification();
		parseBody();
	}

	/**
	 * Runs only from state NONE, so a second call does nothing. Reads magic (u4), minor then major
	 * version (u2 each), the constant pool, access, this and super indices, then an interface
	 * count and that many u2 indices; a count of 2 consumes four more bytes.
	 */
	public void parseSpecification() {
		if (this.parseState == ParseState.NONE) {
			final int magic = this.buffer.readU4();
			if (magic != CLASS_FILE_MAGIC_WORD) {
				throw new KlassException(String.format("Invalid magic word (0x%08x)", magic));
			}
			final int minor = this.buffer.readU2();
			final int major = this.buffer.readU2();
			// Version.get maps the pair to a known version or INVALID, which is rejected before
			// the constant pool is read.
			this.version = Version.get(major, minor);
			if (this.version == Version.INVALID) {
				throw new KlassException("Invalid or unsupported version (" + major + "." + minor + ")");
			}

			this.constants.parse(this.buffer);

			this.access = this.buffer.readU2();
			this.thisReference = this.buffer.readU2();
			this.superReference = this.buffer.readU2();

			// Interfaces
			final int interfaceCount = this.buffer.readU2();
			for (int i = 0; i < interfaceCount; ++i) {
				this.interfaces.add(this.buffer.readU2());
			}

			this.parseState = ParseState.SPEC;
		}
	}

	/**
	 * Runs only in state SPEC, so calling it before parseSpecification, or twice, does nothing; it
	 * continues from where the specification stage left the buffer.
	 */
	public void parseBody() {
		if (this.parseState == ParseState.SPEC) {
			// Fields
			final int fieldCount = this.buffer.readU2();
			for (int i = 0; i < fieldCount; ++i) {
				final Field field = new Field();
				field.parse(this.constants, this.buffer);
				this.fields.add(field);
			}

			// Methods
			final int methodCount = this.buffer.readU2();
			for (int i = 0; i < methodCount; ++i) {
				final Method method = new Method();
				method.parse(this.constants, this.buffer);
				this.methods.add(method);
			}

			// Attributes
			final int attributeCount = this.buffer.readU2();
			for (int i = 0; i < attributeCount; ++i) {
				this.attributes.add(AbstractAttribute.parseAttribute(this.constants, this.buffer));
			}

			this.parseState = ParseState.FULL;
		}
	}

	/**
	 * Writes in the order the two parse stages read, minor before major version; each count is
	 * taken from the live list so it matches the entries that follow.
	 */
	public void write(final ByteBuffer buffer) {
		buffer.writeU4(CLASS_FILE_MAGIC_WORD);

		buffer.writeU2(this.version.getMinorVersion());
		buffer.writeU2(this.version.getMajorVersion());

		this.constants.write(buffer);

		buffer.writeU2(this.access);
		buffer.writeU2(this.thisReference);
		buffer.writeU2(this.superReference);

		// Interfaces
		buffer.writeU2(this.interfaces.size());
		for (final Integer reference : this.interfaces) {
			buffer.writeU2(reference);
		}

		// Fields
		buffer.writeU2(this.fields.size());
		for (final Field field : this.fields) {
			field.write(this.constants, buffer);
		}

		// Methods
		buffer.writeU2(this.methods.size());
		for (final Method method : this.methods) {
			method.write(this.constants, buffer);
		}

		// Attributes
		buffer.writeU2(this.attributes.size());
		for (final AbstractAttribute attribute : this.attributes) {
			attribute.write(this.constants, buffer);
		}
	}

	/**
	 * Shared by getField and addField: a linear search comparing resolved name and descriptor
	 * strings. When nothing matches and createIfAbsent is set, both strings are added to the pool
	 * as RawString entries and a new Field with those indices is appended. Null arguments throw
	 * KlassException.
	 */
	private Field getField(final String name, final String descriptor, final boolean createIfAbsent) {
		if (name != null && descriptor != null) {
			for (final Field field : this.fields) {
				final String fieldName = this.constants.get(RawString.class, field.getNameReference()).getValue();
				final String fieldDescriptor = this.constants.get(RawString.class, field.getDescriptorReference()).getValue();
				if (name.equals(fieldName) && descriptor.equals(fieldDescriptor)) {
					return field;
				}
			}

			if (createIfAbsent) {
				final int nameReference = this.constants.addRawStringIndex(name);
				final int descriptorReference = this.constants.addRawStringIndex(descriptor);

				final Field field = new Field(nameReference, descriptorReference);
				this.fields.add(field);
				return field;
			}

			return null;
		} else {
			throw new KlassException("ClassFile#getField() arguments cannot be null");
		}
	}

	/**
	 * Same search-or-create logic as getField, applied to methods.
	 */
	private Method getMethod(final String name, final String descriptor, final boolean createIfAbsent) {
		if (name != null && descriptor != null) {
			for (final Method method : this.methods) {
				final String methodName = this.constants.get(RawString.class, method.getNameReference()).getValue();
				final String methodDescriptor = this.constants.get(RawString.class, method.getDescriptorReference()).getValue();
				if (name.equals(methodName) && descriptor.equals(methodDescriptor)) {
					return method;
				}
			}

			if (createIfAbsent) {
				final int nameReference = this.constants.addRawStringIndex(name);
				final int descriptorReference = this.constants.addRawStringIndex(descriptor);

				final Method method = new Method(nameReference, descriptorReference);
				this.methods.add(method);
				return method;
			}

			return null;
		} else {
			throw new KlassException("ClassFile#getMethod() arguments cannot be null");
		}
	}
}
