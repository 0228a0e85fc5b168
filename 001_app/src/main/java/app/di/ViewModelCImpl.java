package app.di;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Component built for one view model owner. It holds the singleton parent and nineteen factory
 * providers.
 */
public final class ViewModelCImpl implements ViewModelComponent, GeneratedComponent {
	public final SingletonCImpl parent;
	public final SavedStateHandle owner;
	public final ViewModelFactoryProvider viewModelProvider0;
	public final ViewModelFactoryProvider viewModelProvider1;
	public final ViewModelFactoryProvider viewModelProvider2;
	public final ViewModelFactoryProvider viewModelProvider3;
	public final ViewModelFactoryProvider viewModelProvider4;
	public final ViewModelFactoryProvider viewModelProvider5;
	public final ViewModelFactoryProvider viewModelProvider6;
	public final ViewModelFactoryProvider viewModelProvider7;
	public final ViewModelFactoryProvider viewModelProvider8;
	public final ViewModelFactoryProvider viewModelProvider9;
	public final ViewModelFactoryProvider viewModelProvider10;
	public final ViewModelFactoryProvider viewModelProvider11;
	public final ViewModelFactoryProvider viewModelProvider12;
	public final ViewModelFactoryProvider viewModelProvider13;
	public final ViewModelFactoryProvider viewModelProvider14;
	public final ViewModelFactoryProvider viewModelProvider15;
	public final ViewModelFactoryProvider viewModelProvider16;
	public final ViewModelFactoryProvider viewModelProvider17;
	public final ViewModelFactoryProvider viewModelProvider18;

	public ViewModelCImpl(SingletonCImpl parent, ActivityRetainedCImpl activity, SavedStateHandle owner) {
		this.parent = parent;
		this.owner = owner;
		// Indices 0 to 18 each appear once and match the field number. A new view model needs a
		// new field, the next index, and its own line here.
		this.viewModelProvider0 = new ViewModelFactoryProvider(parent, this, 0);
		this.viewModelProvider1 = new ViewModelFactoryProvider(parent, this, 1);
		this.viewModelProvider2 = new ViewModelFactoryProvider(parent, this, 2);
		this.viewModelProvider3 = new ViewModelFactoryProvider(parent, this, 3);
		this.viewModelProvider4 = new ViewModelFactoryProvider(parent, this, 4);
		this.viewModelProvider5 = new ViewModelFactoryProvider(parent, this, 5);
		this.viewModelProvider6 = new ViewModelFactoryProvider(parent, this, 6);
		this.viewModelProvider7 = new ViewModelFactoryProvider(parent, this, 7);
		this.viewModelProvider8 = new ViewModelFactoryProvider(parent, this, 8);
		this.viewModelProvider9 = new ViewModelFactoryProvider(parent, this, 9);
		this.viewModelProvider10 = new ViewModelFactoryProvider(parent, this, 10);
		this.viewModelProvider11 = new ViewModelFactoryProvider(parent, this, 11);
		this.viewModelProvider12 = new ViewModelFactoryProvider(parent, this, 12);
		this.viewModelProvider13 = new ViewModelFactoryProvider(parent, this, 13);
		this.viewModelProvider14 = new ViewModelFactoryProvider(parent, this, 14);
		this.viewModelProvider15 = new ViewModelFactoryProvider(parent, this, 15);
		this.viewModelProvider16 = new ViewModelFactoryProvider(parent, this, 16);
		this.viewModelProvider17 = new ViewModelFactoryProvider(parent, this, 17);
		this.viewModelProvider18 = new ViewModelFactoryProvider(parent, this, 18);
	}
}
