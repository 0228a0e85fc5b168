package app.work.constraints

import constraints.ConstraintController

/**
 * Casts the argument to ConstraintController and returns its runtime class's simple name.
 */
object SimpleNameMapper : (Any) -> String {

    override fun invoke(it: Any): String = (it as ConstraintController).javaClass.simpleName
}
