package app.di;

public final class ActivityRetainedCImpl implements A4.a_2, A4.f_2, C4.a_2 {

	public final SingletonCImpl singletonParent;
	public final ActivityRetainedCImpl self = this;
	public final E4.a_2 provider;

	public ActivityRetainedCImpl(SingletonCImpl singletonParent) {
		this.singletonParent = singletonParent;
		// Each retained component gets its own wrapped provider, built once in the constructor.
		this.provider = D4.a_2.a(new ComponentBuilderProvider());
	}
}
