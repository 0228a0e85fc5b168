/*
 * Immutable value holding one non-null encoding name; equality and hash both depend on the name
 * alone.
 */
package app.event;

public final class Encoding {

    public final String name;

	/**
	 * @param name エンコーディング名
	 */
    public Encoding(String name) {
        if (name == null) throw new NullPointerException("name is null");
        this.name = name;
    }

	@Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Encoding) {
            return this.name.equals(((Encoding) obj).name);
        }
        return false;
    }

	@Override
    public final int hashCode() {
        // The hash is 1000003 XOR the name's hash, so equal names give equal hashes, as equals
        // requires.
        int h$ = 1;
        h$ *= 1000003;
        return h$ ^ this.name.hashCode();
    }

	@Override
    public final String toString() {
        return "Encoding{name=\"" + this.name + "\"}";
    }
}
