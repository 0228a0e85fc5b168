/*
 * Creates one view model per get call, choosing the class by the integer id fixed at construction.
 * Shared repositories come from the singleton component's providers and are cast to the types each
 * constructor expects. The SavedStateHandle comes from the view-model component, and Application
 * arguments come from appModule. Ids 0 to 18 are handled, and any other id throws AssertionError
 * carrying the id.
 */
package app.di

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory
import javax.inject.Provider
import idlink.IdLinkRepository
import androidx.lifecycle.SavedStateHandle
import app.engagement.CouponRepository
import app.engagement.MessageRepository
import app.engagement.SsRepository
import jp.co.lantera.ui.viewmodel.AgreementViewModel
import jp.co.lantera.ui.viewmodel.BaseViewModel
import jp.co.lantera.ui.viewmodel.CarLeaseViewModel
import jp.co.lantera.ui.viewmodel.CarWashViewModel
import jp.co.lantera.ui.viewmodel.CommitPageViewModel
import jp.co.lantera.ui.viewmodel.CouponDetailViewModel
import jp.co.lantera.ui.viewmodel.CouponListViewModel
import jp.co.lantera.ui.viewmodel.CouponUseViewModel
import jp.co.lantera.ui.viewmodel.ElectricViewModel
import jp.co.lantera.ui.viewmodel.EvveFenFinishViewModel
import jp.co.lantera.ui.viewmodel.EvveFenViewModel
import jp.co.lantera.ui.viewmodel.RennoRiaViewModel
import jp.co.lantera.ui.viewmodel.HomeViewModel
import jp.co.lantera.ui.viewmodel.MainViewModel
import jp.co.lantera.ui.viewmodel.MyPageViewModel
import jp.co.lantera.ui.viewmodel.MySSDialogViewModel
import jp.co.lantera.ui.viewmodel.MySSViewModel
import jp.co.lantera.ui.viewmodel.NotificationListViewModel
import jp.co.lantera.ui.viewmodel.TheCardViewModel

/**
 * component supplies the repository providers and appModule, and handle supplies the
 * SavedStateHandle. providerId must be one of the 0 to 18 cases handled in get.
 */
class ViewModelFactoryProvider(private val component: SingletonCImpl, private val handle: ViewModelCImpl, private val providerId: Int) :
    Provider<Any> {

    /**
     * This is read through handle on every access, so each view model built here gets whatever
     * handle.owner returns at the time get runs.
     */
    private val owner: SavedStateHandle
        get() = this.handle.owner

    /**
     * Each cast on a provider result throws ClassCastException if that provider yields another
     * type. For example, id 5 needs networkProvider to return a CouponRepository.
     */
    override fun get(): Any {
        return when (providerId) {
            // Ids 0 and 1 take only the SsRepository and no saved state.
            0 ->
                AgreementViewModel(this.component.cacheProvider.get() as SsRepository)
            1 ->
                BaseViewModel(this.component.cacheProvider.get() as SsRepository)
            2 ->
                CarLeaseViewModel(this.owner, this.component.cacheProvider.get() as SsRepository)
            // The Application object itself is passed here, unlike IdLinkRepository under id 12,
            // which receives its applicationContext.
            3 ->
                CarWashViewModel(
                    ApplicationContextModule_ProvideApplicationFactory.provideApplication(this.component.appModule)
                        ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method"),
                    this.owner,
                    this.component.cacheProvider.get() as SsRepository
                )
            4 ->
                CommitPageViewModel(this.owner, this.component.cacheProvider.get() as SsRepository)
            5 ->
                CouponDetailViewModel(this.owner, this.component.cacheProvider.get() as SsRepository, this.component.networkProvider.get() as CouponRepository)
            // The argument order differs from the neighbouring cases: the Application sits between
            // the SsRepository and the CouponRepository.
            6 ->
                CouponListViewModel(
                    this.owner,
                    this.component.cacheProvider.get() as SsRepository,
                    ApplicationContextModule_ProvideApplicationFactory.provideApplication(this.component.appModule)
                        ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method"),
                    this.component.networkProvider.get() as CouponRepository
                )
            7 ->
                CouponUseViewModel(this.owner, this.component.cacheProvider.get() as SsRepository, this.component.networkProvider.get() as CouponRepository)
            8 ->
                ElectricViewModel(this.owner, this.component.cacheProvider.get() as SsRepository)
            9 ->
                EvveFenFinishViewModel(this.owner, this.component.cacheProvider.get() as SsRepository)
            10 ->
                EvveFenViewModel(this.owner, this.component.cacheProvider.get() as SsRepository)
            11 ->
                RennoRiaViewModel(
                    ApplicationContextModule_ProvideApplicationFactory.provideApplication(this.component.appModule)
                        ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method"),
                    this.owner,
                    this.component.cacheProvider.get() as SsRepository
                )
            // IdLinkRepository is built fresh on each call rather than taken from a provider. Its
            // context is read through handle.parent.appModule instead of component.appModule, and
            // each null step throws NullPointerException.
            12 ->
                HomeViewModel(
                    this.owner,
                    this.component.cacheProvider.get() as SsRepository,
                    this.component.databaseProvider.get() as MessageRepository,
                    IdLinkRepository(
                        (ApplicationContextModule_ProvideApplicationFactory.provideApplication(this.handle.parent.appModule)
                            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method"))
                            .applicationContext
                            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
                    )
                )
            // Ids 13 and 17 pass MessageRepository before SsRepository, the reverse of the order
            // HomeViewModel uses.
            13 ->
                MainViewModel(this.component.databaseProvider.get() as MessageRepository, this.component.cacheProvider.get() as SsRepository)
            14 ->
                MyPageViewModel(this.owner, this.component.cacheProvider.get() as SsRepository)
            15 ->
                MySSDialogViewModel(this.component.cacheProvider.get() as SsRepository)
            16 ->
                MySSViewModel(this.component.cacheProvider.get() as SsRepository)
            17 ->
                NotificationListViewModel(this.component.databaseProvider.get() as MessageRepository, this.component.cacheProvider.get() as SsRepository)
            // Id 18 is the last case handled. The else branch turns any other id, such as 19 or
            // -1, into an AssertionError.
            18 ->
                TheCardViewModel(this.owner, this.component.cacheProvider.get() as SsRepository)
            else -> throw AssertionError(providerId)
        }
    }
}
