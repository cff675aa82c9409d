/*
 * Maps a class-file major/minor version pair to a known Java release. Any nonzero minor or any
 * unlisted major gives INVALID.
 */
package org.bitbucket.pelmezo.klass.enums;

public enum Version {

	INVALID(0), 
	JAVA_5(49),
	JAVA_6(50),
	JAVA_7(51),
	JAVA_8(52);

	
	public static Version get(final int major, final int minor) {
		if(minor != 0) {
			return Version.INVALID;
		}
		
		// For example, `get(52, 0)` returns JAVA_8, and `get(0, 0)` matches INVALID's own major.
		for(final Version version : Version.values()) {
			if(version.major == major) {
				return version;
			}
		}
		
		return Version.INVALID;
	}
	
	private final int major;
	
	private Version(final int major) {
		this.major = major;
	}
	
	public int getMajorVersion() {
		return major;
	}
	
	public int getMinorVersion() {
		return 0;
	}
};
