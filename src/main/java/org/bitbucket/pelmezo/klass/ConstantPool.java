/*
 * Holds a class file's constant pool as a list where each entry's position equals its index. Slot
 * 0 holds a placeholder, and a filler follows every long or double, so numbering matches the
 * class-file rule that those entries take two slots. The pool is filled either by parse from a
 * buffer or by the add methods. The add methods look an entry up by content and, when it is
 * missing, append it along with any entries it refers to. The get methods run the same lookups
 * without appending, and write emits the count and then every slot in list order.
 */
package org.bitbucket.pelmezo.klass;

import java.util.ArrayList;
import java.util.List;

import org.bitbucket.pelmezo.klass.constants.AbstractConstant;
import org.bitbucket.pelmezo.klass.constants.AbstractReference;
import org.bitbucket.pelmezo.klass.constants.ClassReference;
import org.bitbucket.pelmezo.klass.constants.ConstantDouble;
import org.bitbucket.pelmezo.klass.constants.ConstantFloat;
import org.bitbucket.pelmezo.klass.constants.ConstantInteger;
import org.bitbucket.pelmezo.klass.constants.ConstantLong;
import org.bitbucket.pelmezo.klass.constants.FieldReference;
import org.bitbucket.pelmezo.klass.constants.InterfaceMethodReference;
import org.bitbucket.pelmezo.klass.constants.MethodReference;
import org.bitbucket.pelmezo.klass.constants.NameAndType;
import org.bitbucket.pelmezo.klass.constants.RawString;
import org.bitbucket.pelmezo.klass.constants.StringReference;
import org.bitbucket.pelmezo.klass.data.ByteBuffer;

public class ConstantPool {
	/**
	 * Position in this list is the constant's index, and every append uses the current size as the
	 * new entry's index to keep that true.
	 */
	private final List<AbstractConstant> constants = new ArrayList<>();
	
	/**
	 * Slot 0 is taken by the placeholder so the first real entry gets index 1; parse relies on
	 * this starting state.
	 */
	ConstantPool() { constants.add(AbstractConstant.UNUSABLE); }
	
	/**
	 * Each add method is find-or-create: it returns the index of an equal existing entry or
	 * appends a new one, so adding the same value twice yields one entry.
	 */
	public int addIndex(int value) { return getIndex(value, true); }
	public int addIndex(long value) { return getIndex(value, true); }
	public int addIndex(float value) { return getIndex(value, true); }
	public int addIndex(double value) { return getIndex(value, true); }
	public int addIndex(String value) { return getIndex(value, true); }
	
	/**
	 * The int overloads take indices of entries already in the pool and use them as given. The
	 * String overloads first find or create the RawString entries they need, and for members also
	 * the ClassReference and NameAndType entries.
	 */
	public int addClassReferenceIndex(int classNameReference) { return getClassReferenceIndex(classNameReference, true); }
	public int addClassReferenceIndex(String className) { return getClassReferenceIndex(className, true); }
	public int addFieldReferenceIndex(int classReference, int fieldNameReference, int fieldDescriptorReference) { return getFieldReferenceIndex(classReference, fieldNameReference, fieldDescriptorReference, true); }
	public int addFieldReferenceIndex(String className, String fieldName, String fieldDescriptor) { return getFieldReferenceIndex(className, fieldName, fieldDescriptor, true); }
	public int addInterfaceMethodReferenceIndex(int classReference, int methodNameReference, int methodDescriptorReference) { return getInterfaceMethodReferenceIndex(classReference, methodNameReference, methodDescriptorReference, true); }
	public int addInterfaceMethodReferenceIndex(String className, String methodName, String methodDescriptor) { return getInterfaceMethodReferenceIndex(className, methodName, methodDescriptor, true); }
	public int addMethodReferenceIndex(int classReference, int methodNameReference, int methodDescriptorReference) { return getMethodReferenceIndex(classReference, methodNameReference, methodDescriptorReference, true); }
	public int addMethodReferenceIndex(String className, String methodName, String methodDescriptor) { return getMethodReferenceIndex(className, methodName, methodDescriptor, true); }
	public int addRawStringIndex(String value) { return getRawStringIndex(value, true); }
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside the list. Index 0 and the slot after a
	 * long or double return the placeholder.
	 */
	public AbstractConstant get(int index) { return constants.get(index); }
	
	/**
	 * The cast is unchecked and type is never consulted, so a mismatch is not caught here; the
	 * ClassCastException surfaces where the caller uses the result as T's class.
	 */
	@SuppressWarnings("unchecked")
	public <T extends AbstractConstant> T get(Class<T> type, int index) { return (T)constants.get(index); }
	
	/**
	 * For an AbstractReference entry, returns the text of the entry whose index it holds,
	 * following one level only; any other entry gives its own toString. For example, a reference
	 * holding 5 yields the toString of entry 5.
	 */
	public String getAsString(int index) {
		final AbstractConstant constant = constants.get(index);
		
		if (constant instanceof AbstractReference) {
			final int reference = ((AbstractReference)constant).getValue();
			
			return constants.get(reference).toString();
		}
		
		return constant.toString();
	}
	
	/**
	 * These are lookup-only counterparts of the add methods: nothing is appended, and -1 means the
	 * value, or any entry it would refer to, is absent.
	 */
	public int getIndex(int value) { return getIndex(value, false); }
	public int getIndex(long value) { return getIndex(value, false); }
	public int getIndex(float value) { return getIndex(value, false); }
	public int getIndex(double value) { return getIndex(value, false); }
	public int getIndex(String value) { return getIndex(value, false); }

	public int getClassReferenceIndex(int classNameReference) { return getClassReferenceIndex(classNameReference, false); }
	public int getClassReferenceIndex(String className) { return getClassReferenceIndex(className, false); }
	public int getFieldReferenceIndex(int classReference, int fieldNameReference, int fieldDescriptorReference) { return getFieldReferenceIndex(classReference, fieldNameReference, fieldDescriptorReference, false); }
	public int getFieldReferenceIndex(String className, String fieldName, String fieldDescriptor) { return getFieldReferenceIndex(className, fieldName, fieldDescriptor, false); }
	public int getInterfaceMethodReferenceIndex(int classReference, int methodNameReference, int methodDescriptorReference) { return getInterfaceMethodReferenceIndex(classReference, methodNameReference, methodDescriptorReference, false); }
	public int getInterfaceMethodReferenceIndex(String className, String methodName, String methodDescriptor) { return getInterfaceMethodReferenceIndex(className, methodName, methodDescriptor, false); }
	public int getMethodReferenceIndex(int classReference, int methodNameReference, int methodDescriptorReference) { return getMethodReferenceIndex(classReference, methodNameReference, methodDescriptorReference, false); }
	public int getMethodReferenceIndex(String className, String methodName, String methodDescriptor) { return getMethodReferenceIndex(className, methodName, methodDescriptor, false); }
	public int getRawStringIndex(String value) { return getRawStringIndex(value, false); }
	
	/**
	 * Parsed entries are appended after whatever the list already holds, so indices line up with i
	 * only on a pool that still holds just the slot-0 placeholder. The stored count is one more
	 * than the number of slots, hence the loop runs from 1 to count - 1.
	 */
	public void parse(final ByteBuffer buffer) {
		final int constantsCount = buffer.readU2();
		
		for (int i = 1; i < constantsCount; i++) {
			final AbstractConstant constant = AbstractConstant.parseConstant(i, buffer);
			
			constants.add(constant);
			
			// long and double entries occupy two slots in the pool
			if ((constant instanceof ConstantLong) || (constant instanceof ConstantDouble)) {
				// The filler keeps list position equal to index, and bumping i stops the loop from
				// reading an entry for the second slot. With count 5 and a long at 1, slot 2 is
				// filler and slots 3 and 4 are read from the buffer.
				constants.add(AbstractConstant.UNUSABLE);
				i++;
			}
		}
	}
	
	public void write(final ByteBuffer buffer) {
		// The size includes slot 0, matching the stored count. After parsing a count of N the list
		// holds 1 + (N - 1) = N elements, so writing it back emits N.
		buffer.writeU2(constants.size());
		
		// Every element, including the slot-0 placeholder and the fillers, is passed to its own
		// write in index order.
		for (AbstractConstant constant : constants) {
			constant.write(buffer);
		}
	}
	
	/**
	 * This is a linear scan of all entries, and the first ConstantInteger with an equal value
	 * wins. A new entry takes index constants.size(), the next free slot.
	 */
	private int getIndex(int value, boolean createIfAbsent) {
		for (AbstractConstant constant : constants) {
			if (constant instanceof ConstantInteger) {
				final int v = ((ConstantInteger)constant).getValue();
				
				if (v == value) { return constant.getIndex(); }
			}
		}
		
		if (createIfAbsent) {
			final AbstractConstant constant = new ConstantInteger(constants.size(), value);
			
			constants.add(constant);
			
			return constant.getIndex();
		}
		
		return -1;
	}
	
	private int getIndex(long value, boolean createIfAbsent) {
		for (AbstractConstant constant : constants) {
			if (constant instanceof ConstantLong) {
				final long v = ((ConstantLong)constant).getValue();
				
				if (v == value) { return constant.getIndex(); }
			}
		}
		
		if (createIfAbsent) {
			final AbstractConstant constant = new ConstantLong(constants.size(), value);
			
			constants.add(constant);
			// A long takes two slots, so the filler goes right after it and the returned index is
			// the first of the two. On a fresh pool addIndex(7L) returns 1, and the next appended
			// entry gets 3.
			constants.add(AbstractConstant.UNUSABLE);
			
			return constant.getIndex();
		}
		
		return -1;
	}
	
	/**
	 * Comparison uses ==, so NaN never matches an existing entry and gets a new one each time.
	 * The bits are compared too, so 0.0f and -0.0f get an entry each.
	 */
	private int getIndex(float value, boolean createIfAbsent) {
		for (AbstractConstant constant : constants) {
			if (constant instanceof ConstantFloat) {
				final float v = ((ConstantFloat)constant).getValue();
				
				if (v == value && Float.floatToIntBits(v) == Float.floatToIntBits(value)) { return constant.getIndex(); }
			}
		}
		
		if (createIfAbsent) {
			final AbstractConstant constant = new ConstantFloat(constants.size(), value);
			
			constants.add(constant);
			
			return constant.getIndex();
		}
		
		return -1;
	}
	
	/**
	 * Matching works as in the float overload: == and the bit pattern must both agree, so NaN
	 * never matches and 0.0 and -0.0 stay separate.
	 */
	private int getIndex(double value, boolean createIfAbsent) {
		for (AbstractConstant constant : constants) {
			if (constant instanceof ConstantDouble) {
				final double v = ((ConstantDouble)constant).getValue();
				
				if (v == value && Double.doubleToLongBits(v) == Double.doubleToLongBits(value)) { return constant.getIndex(); }
			}
		}
		
		if (createIfAbsent) {
			final AbstractConstant constant = new ConstantDouble(constants.size(), value);
			
			constants.add(constant);
			// A double takes two slots like a long; the returned index is the first.
			constants.add(AbstractConstant.UNUSABLE);
			
			return constant.getIndex();
		}
		
		return -1;
	}
	
	/**
	 * A string constant is a StringReference pointing at a RawString, so the RawString is found or
	 * created first and its index is what the StringReference must hold. On a fresh pool
	 * addIndex("x") appends the RawString at 1 and the StringReference at 2, and returns 2.
	 */
	private int getIndex(String value, boolean createIfAbsent) {
		final int reference = getRawStringIndex(value, createIfAbsent);
		
		// With createIfAbsent false, a missing RawString means no StringReference can point at it,
		// so the scan is skipped.
		if (reference < 0) { return -1; }
		
		for (AbstractConstant constant : constants) {
			if ((constant instanceof StringReference) && (((StringReference)constant).getValue() == reference)) {
				return constant.getIndex();
			}
		}
		
		if (createIfAbsent) {
			final AbstractConstant constant = new StringReference(constants.size(), reference);
			
			constants.add(constant);
			
			return constant.getIndex();
		}
		
		return -1;
	}
	
	private int getClassReferenceIndex(int classNameReference, boolean createIfAbsent) {
		for (AbstractConstant constant : constants) {
			// Matching is on the referenced name index only; the int is not checked to point at a
			// RawString.
			if ((constant instanceof ClassReference) && (((ClassReference)constant).getValue() == classNameReference)) {
				return constant.getIndex();
			}
		}
		
		if (createIfAbsent) {
			final AbstractConstant constant = new ClassReference(constants.size(), classNameReference);
			
			constants.add(constant);
			
			return constant.getIndex();
		}
		
		return -1;
	}
	
	/**
	 * The name is resolved to its RawString index first, then the ClassReference for that index is
	 * found or made.
	 */
	private int getClassReferenceIndex(String className, boolean createIfAbsent) {
		final int reference = getRawStringIndex(className, createIfAbsent);
		
		if (reference < 0) { return -1; }
		
		return getClassReferenceIndex(reference, createIfAbsent);
	}
	
	private int getFieldReferenceIndex(int classReference, int nameAndTypeReference, boolean createIfAbsent) {
		for (AbstractConstant constant : constants) {
			// Matching passes both indices to FieldReference.equals, so the same name and type in
			// another class gives a separate entry.
			if ((constant instanceof FieldReference) && (((FieldReference)constant).equals(classReference, nameAndTypeReference))) {
				return constant.getIndex();
			}
		}
		
		if (createIfAbsent) {
			final AbstractConstant constant = new FieldReference(constants.size(), classReference, nameAndTypeReference);
			
			constants.add(constant);
			
			return constant.getIndex();
		}
		
		return -1;
	}
	
	/**
	 * classReference is used as given; only the NameAndType is looked up or built from the two
	 * RawString indices.
	 */
	private int getFieldReferenceIndex(int classReference, int fieldNameReference, int fieldDescriptorReference, boolean createIfAbsent) {
		final int nameAndTypeReference = getNameAndTypeIndex(fieldNameReference, fieldDescriptorReference, createIfAbsent);
		
		if (nameAndTypeReference < 0) { return -1; }
		
		return getFieldReferenceIndex(classReference, nameAndTypeReference, createIfAbsent);
	}
	
	/**
	 * Dependencies are built in a fixed order: class first, then name and type, then the reference
	 * itself. On a fresh pool this gives class name 1, ClassReference 2, field name 3, descriptor
	 * 4, NameAndType 5 and FieldReference 6. With createIfAbsent false it stops at the first
	 * missing part and appends nothing.
	 */
	private int getFieldReferenceIndex(String className, String fieldName, String fieldDescriptor, boolean createIfAbsent) {
		final int classReference = getClassReferenceIndex(className, createIfAbsent);
		
		if (classReference < 0) { return -1; }
		
		final int nameAndTypeReference = getNameAndTypeIndex(fieldName, fieldDescriptor, createIfAbsent);
		
		if (nameAndTypeReference < 0) { return -1; }
		
		return getFieldReferenceIndex(classReference, nameAndTypeReference, createIfAbsent);
	}
	
	private int getInterfaceMethodReferenceIndex(int classReference, int nameAndTypeReference, boolean createIfAbsent) {
		for (AbstractConstant constant : constants) {
			// Only InterfaceMethodReference entries are compared, so a MethodReference with equal
			// indices is not reused.
			if ((constant instanceof InterfaceMethodReference) && (((InterfaceMethodReference)constant).equals(classReference, nameAndTypeReference))) {
				return constant.getIndex();
			}
		}
		
		if (createIfAbsent) {
			final AbstractConstant constant = new InterfaceMethodReference(constants.size(), classReference, nameAndTypeReference);
			
			constants.add(constant);
			
			return constant.getIndex();
		}
		
		return -1;
	}
	
	private int getInterfaceMethodReferenceIndex(int classReference, int methodNameReference, int methodDescriptorReference, boolean createIfAbsent) {
		final int nameAndTypeReference = getNameAndTypeIndex(methodNameReference, methodDescriptorReference, createIfAbsent);
		
		if (nameAndTypeReference < 0) { return -1; }
		
		return getInterfaceMethodReferenceIndex(classReference, nameAndTypeReference, createIfAbsent);
	}
	
	/**
	 * This follows the same order as the field String overload: class, then NameAndType, then the
	 * entry.
	 */
	private int getInterfaceMethodReferenceIndex(String className, String methodName, String methodDescriptor, boolean createIfAbsent) {
		final int classReference = getClassReferenceIndex(className, createIfAbsent);
		
		if (classReference < 0) { return -1; }
		
		final int nameAndTypeReference = getNameAndTypeIndex(methodName, methodDescriptor, createIfAbsent);
		
		if (nameAndTypeReference < 0) { return -1; }
		
		return getInterfaceMethodReferenceIndex(classReference, nameAndTypeReference, createIfAbsent);
	}
	
	private int getMethodReferenceIndex(int classReference, int nameAndTypeReference, boolean createIfAbsent) {
		for (AbstractConstant constant : constants) {
			// Only MethodReference entries match, so an InterfaceMethodReference with the same
			// indices stays a separate entry.
			if ((constant instanceof MethodReference) && (((MethodReference)constant).equals(classReference, nameAndTypeReference))) {
				return constant.getIndex();
			}
		}
		
		if (createIfAbsent) {
			final AbstractConstant constant = new MethodReference(constants.size(), classReference, nameAndTypeReference);
			
			constants.add(constant);
			
			return constant.getIndex();
		}
		
		return -1;
	}
	
	private int getMethodReferenceIndex(int classReference, int methodNameReference, int methodDescriptorReference, boolean createIfAbsent) {
		final int nameAndTypeReference = getNameAndTypeIndex(methodNameReference, methodDescriptorReference, createIfAbsent);
		
		if (nameAndTypeReference < 0) { return -1; }
		
		return getMethodReferenceIndex(classReference, nameAndTypeReference, createIfAbsent);
	}
	
	/**
	 * On a fresh pool, addMethodReferenceIndex("A", "m", "()V") appends RawString A at 1,
	 * ClassReference 2, RawString m 3, RawString ()V 4, NameAndType 5 and MethodReference 6, and
	 * returns 6.
	 */
	private int getMethodReferenceIndex(String className, String methodName, String methodDescriptor, boolean createIfAbsent) {
		final int classReference = getClassReferenceIndex(className, createIfAbsent);
		
		if (classReference < 0) { return -1; }
		
		final int nameAndTypeReference = getNameAndTypeIndex(methodName, methodDescriptor, createIfAbsent);
		
		if (nameAndTypeReference < 0) { return -1; }
		
		return getMethodReferenceIndex(classReference, nameAndTypeReference, createIfAbsent);
	}
	
	private int getNameAndTypeIndex(int nameReference, int typeReference, boolean createIfAbsent) {
		for (AbstractConstant constant : constants) {
			// Field, method and interface-method lookups all come here, and the match is on the
			// two indices only, so one NameAndType serves any of them.
			if ((constant instanceof NameAndType) && (((NameAndType)constant).equals(nameReference, typeReference))) {
				return constant.getIndex();
			}
		}
		
		if (createIfAbsent) {
			final AbstractConstant constant = new NameAndType(constants.size(), nameReference, typeReference);
			
			constants.add(constant);
			
			return constant.getIndex();
		}
		
		return -1;
	}
	
	/**
	 * The name's RawString is resolved before the descriptor's, which fixes their relative indices
	 * when both are new. If name and descriptor are the same string, one RawString serves both.
	 */
	private int getNameAndTypeIndex(String name, String descriptor, boolean createIfAbsent) {
		final int nameReference = getRawStringIndex(name, createIfAbsent);
		
		if (nameReference < 0) { return -1; }
		
		final int typeReference = getRawStringIndex(descriptor, createIfAbsent);
		
		if (typeReference < 0) { return -1; }
		
		return getNameAndTypeIndex(nameReference, typeReference, createIfAbsent);
	}
	
	/**
	 * Every String-based lookup ends up here. Matching uses RawString.equals with the value, and
	 * the first match in index order wins.
	 */
	private int getRawStringIndex(String value, boolean createIfAbsent) {
		for (AbstractConstant constant : constants) {
			if (constant instanceof RawString) {
				final RawString raw = (RawString)constant;
				
				if (raw.equals(value)) { return raw.getIndex(); }
			}
		}
		
		if (createIfAbsent) {
			final AbstractConstant constant = new RawString(constants.size(), value);
			
			constants.add(constant);
			
			return constant.getIndex();
		}
		
		return -1;
	}
}
