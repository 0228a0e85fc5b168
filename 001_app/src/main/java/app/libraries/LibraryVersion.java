/*
 * Immutable value pairing a library name with a version string; equality and hashing use both
 * fields, so instances work as set elements and map keys.
 */
package app.libraries;

public final class LibraryVersion {
	public final String libraryName;
	public final String version;

	public LibraryVersion(String libraryName, String version) {
		this.libraryName = libraryName;
		if (version == null) {
			throw new NullPointerException("Null version");
		}
		this.version = version;
	}

	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Since the class is final, only another LibraryVersion can compare equal, and only when
		// both strings match.
		if (o instanceof LibraryVersion) {
			LibraryVersion other = (LibraryVersion) o;
			return libraryName.equals(other.libraryName) && version.equals(other.version);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Both fields folded in with the 1000003 multiplier
		int h = (libraryName.hashCode() ^ 1000003) * 1000003;
		// The result depends only on the two strings' hashes, so equal instances always hash
		// alike.
		return version.hashCode() ^ h;
	}

	@Override
	public final String toString() {
		return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
	}
}
