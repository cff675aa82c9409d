/*
 * Converts between class-file access-flag bit masks and sets of these constants. Some pairs share
 * a bit (SUPER/SYNCHRONIZED, BRIDGE/VOLATILE, TRANSIENT/VARARGS), so decoding that bit yields both
 * constants.
 */
package org.bitbucket.pelmezo.klass.enums;

import java.util.EnumSet;

public enum Access {
	PUBLIC(0x0001),
	PRIVATE(0x0002),
	PROTECTED(0x0004),
	STATIC(0x0008),
	FINAL(0x0010),
	SUPER(0x0020),
	SYNCHRONIZED(0x0020),
	BRIDGE(0x0040),
	VOLATILE(0x0040),
	TRANSIENT(0x0080),
	VARARGS(0x0080),
	NATIVE(0x0100),
	INTERFACE(0x0200),
	ABSTRACT(0x0400),
	STRICT(0x0800),
	SYNTHETIC(0x1000),
	ANNOTATION(0x2000),
	ENUM(0x4000);

	private final int flag;
	
	Access(final int flag) {
		this.flag = flag;
	}
	
	private boolean isSet(final int access) {
		// The result is true when any bit of this flag is present in the mask.
		return (flag & access) > 0;
	}
	
	@Override
	public String toString() {
		return "ACC_" + this.name();
	}
	
	public static EnumSet<Access> toFlags(final int access) {
		return toFlags(null, access);
	}
	
	public static EnumSet<Access> toFlags(final Class<?> type, final int access) {
		final EnumSet<Access> flags = EnumSet.noneOf(Access.class);
		// For example, 0x0021 decodes to PUBLIC, SUPER and SYNCHRONIZED, because of the shared
		// 0x0020 bit.
		for(final Access flag : Access.values()) {
			if(flag.isSet(access)) {
				flags.add(flag);
			}
		}
		
		return flags;
	}
	
	public static int toBits(final Access...flags) {
		return toBits(null, flags);
	}
	
	public static int toBits(final Class<?> type, final Access... flags) {
		int access = 0x0;
		// Repeated flags OR in harmlessly, and an empty argument list gives 0.
		for(final Access flag : flags) {
			access |= flag.flag;
		}
		return access;
	}
}
