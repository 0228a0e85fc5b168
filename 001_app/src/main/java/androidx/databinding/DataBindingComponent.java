package androidx.databinding;

/**
 * The app's binding component, which data binding generates beside the app's mapper and the runtime names
 * (ViewDataBinding, DataBindingUtil). The app's layouts use no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
