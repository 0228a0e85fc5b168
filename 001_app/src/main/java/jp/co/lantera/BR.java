package jp.co.lantera;

/**
 * The ids of the data-binding variables of the app's layouts (data binding's generated BR), by which the
 * bindings' setVariable and notifyPropertyChanged name them. viewModel keeps the 9 that the bindings pass.
 */
public class BR {
    public static final int _all = 0;
    public static final int couponListViewModel = 1;
    public static final int homeViewModel = 2;
    public static final int mySSViewModel = 3;
    public static final int viewModel = 9;
}
