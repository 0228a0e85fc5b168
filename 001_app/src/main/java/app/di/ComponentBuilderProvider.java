package app.di;

public final class ComponentBuilderProvider implements E4.a_2 {
	@Override
	public final Object get() {
		// A new instance is made on every call.
		return (z4.g_2) new z4.g_2();
	}
}
