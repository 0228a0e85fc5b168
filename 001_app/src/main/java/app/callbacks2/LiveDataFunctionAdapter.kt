/*
 * Wraps a callback as a LiveData Observer that passes each new value straight to it. It also
 * implements FunctionAdapter, so two wrappers around the same callback count as equal whichever
 * constructor built them.
 */
package app.callbacks2

import androidx.lifecycle.Observer
import app.callbacks.LambdaDispatcher
import app.lambda.SuspendFunction
import app.coupon.CouponDetailCallback
import kotlin.jvm.internal.FunctionAdapter

class LiveDataFunctionAdapter private constructor(kind: Int, function: Any) : Observer<Any?>,
    FunctionAdapter {

    constructor(function: LambdaDispatcher) : this(0, function)

    /**
     * The marker's value is never read, and only its type selects this constructor and its kind.
     */
    constructor(function: LambdaDispatcher, marker: Byte) : this(1, function)

    constructor(function: LambdaDispatcher, marker: Char) : this(3, function)

    constructor(function: SuspendFunction) : this(4, function)

    constructor(function: CouponDetailCallback) : this(2, function)

    /**
     * Kind is used only here to pick a cast, and kinds 0, 1 and 3 all produce the same
     * LambdaDispatcher delegate.
     */
    private val delegate: Function1<*, *> = when (kind) {
        0, 1 -> function as LambdaDispatcher
        2 -> function as CouponDetailCallback
        3 -> function as LambdaDispatcher
        else -> function as SuspendFunction
    }

    override fun getFunctionDelegate(): Function1<*, *> {
        return delegate
    }

    override fun onChanged(value: Any?) {
        // The value is passed through unchanged, including null.
        @Suppress("UNCHECKED_CAST")
        (delegate as Function1<Any?, Any?>).invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        // hashCode uses the same delegate, so equal adapters also hash alike.
        return other is Observer<*> && other is FunctionAdapter && delegate == other.functionDelegate
    }

    override fun hashCode(): Int {
        return delegate.hashCode()
    }
}
