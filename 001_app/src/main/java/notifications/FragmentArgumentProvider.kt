/*
 * Mode 0 returns the fragment itself; any other mode returns its TabType argument.
 */
package notifications

class FragmentArgumentProvider(val f: NotificationListHostFragment, val i: Int) : () -> Any {

    override fun invoke(): Any {
        return when (i) {
            0 -> f
            else -> f.requireArguments().getSerializable("arg_tabType") as TabType
        }
    }
}
