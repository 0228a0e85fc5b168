package app.lambdas

import android.content.Context
import app.di.SingletonCImpl
import dagger.hilt.android.internal.managers.ComponentSupplier
import dagger.hilt.android.internal.modules.ApplicationContextModule

/**
 * Supplier handed to a Hilt component manager; kind selects what get() builds. Kind 2 is the
 * application's singleton component (BaseApplication), built over the application's context. Any
 * other kind throws AssertionError.
 */
class TaggedSupplier(private val kind: Int, private val owner: Any) : ComponentSupplier {

    override fun get(): Any {
        return when (kind) {
            2 -> SingletonCImpl(ApplicationContextModule(owner as Context))
            else -> throw AssertionError(kind)
        }
    }
}
