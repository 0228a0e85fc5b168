package app.di;

public final class SingletonCImpl implements x4.a_2, A4.d_2, C4.a_2, ApplicationInjector {

	public final B4.a_2 appModule;
	public final E4.a_2 cacheProvider;
	public final E4.a_2 networkProvider;
	public final E4.a_2 databaseProvider;
	public final SingletonCImpl self = this;

	public SingletonCImpl(B4.a_2 appModule) {
		this.appModule = appModule;
		// Each provider gets this component and its own index. Keep each index paired with its
		// field.
		this.cacheProvider = D4.a_2.a(new SingletonProvider(this, 0));
		this.networkProvider = D4.a_2.a(new SingletonProvider(this, 1));
		this.databaseProvider = D4.a_2.a(new SingletonProvider(this, 2));
	}
}
