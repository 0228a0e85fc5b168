/*
 * Builds a space-separated "name/version" description. The fixed text is joined once at
 * construction, and describe appends whatever the registry's library set holds at call time.
 */
package app.libraries;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class LibraryVersionSet {
	public final String versionText;
	public final VersionRegistry registry;

	public LibraryVersionSet(Set<LibraryVersion> libraryVersionSet, VersionRegistry registry) {
		this.versionText = joinVersions(libraryVersionSet);
		this.registry = registry;
	}

	/**
	 * Joins in the set's iteration order with single spaces and no trailing space. For example,
	 * {a/1, b/2} gives "a/1 b/2", and an empty set gives an empty string.
	 */
	public static String joinVersions(Set<LibraryVersion> libraryVersionSet) {
		StringBuilder result = new StringBuilder();
		Iterator<LibraryVersion> iterator = libraryVersionSet.iterator();
		while (iterator.hasNext()) {
			LibraryVersion libraryVersion = iterator.next();
			result.append(libraryVersion.libraryName).append('/').append(libraryVersion.version);
			if (iterator.hasNext()) {
				result.append(' ');
			}
		}
		return result.toString();
	}

	// Fixed version text, followed by the libraries registered at call time, if any
	public final String describe() {
		Set<LibraryVersion> libraries;
		// The copy is taken while holding the set's own monitor, so it cannot interleave with
		// other code synchronized on that set.
		synchronized ((HashSet) registry.libraries) {
			libraries = Collections.unmodifiableSet(new LinkedHashSet<LibraryVersion>((HashSet) registry.libraries));
		}
		// With nothing registered, the result is the fixed text alone, with no trailing space.
		if (libraries.isEmpty()) {
			return versionText;
		}
		StringBuilder result = new StringBuilder().append(versionText).append(' ');
		return result.append(joinVersions(libraries)).toString();
	}
}
