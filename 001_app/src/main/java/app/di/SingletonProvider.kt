/*
 * Builds a repository chosen by the integer id fixed at construction, and every get call
 * constructs a new instance. Id 2 takes the application context from the component's appModule.
 * Any other id outside 0 to 2 throws AssertionError carrying that id.
 */
package app.di

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory
import javax.inject.Provider
import app.engagement.CouponRepository
import app.engagement.MessageRepository
import app.engagement.SsRepository

class SingletonProvider(private val component: SingletonCImpl, private val providerId: Int) :
    Provider<Any> {

    override fun get(): Any {
        return when (providerId) {
            0 -> SsRepository()
            1 -> CouponRepository()
            // Each null check turns a missing application or context into a NullPointerException
            // before MessageRepository is built.
            2 -> MessageRepository(
                (ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.appModule)
                    ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method"))
                    .applicationContext
                    ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
            )
            else -> throw AssertionError(providerId)
        }
    }
}
