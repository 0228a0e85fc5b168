/*
 * Runs one action, chosen by the type code, against the single held object, casting that object to
 * the type the code expects. Odd codes 1 to 19 and codes 26 and 28 return the held object cast to
 * a screen or dialog type. Even codes 2 to 20, code 27 and any unlisted code delegate to a nested
 * LambdaAdapter. A held object of the wrong type makes the cast throw ClassCastException.
 */
package app.home2

import app.dispatch2.DispatchRunnable
import app.settings.SettingsDialog
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation
import java.net.HttpURLConnection
import java.net.URL
import jp.co.lantera.ui.view.home.SSPaySettingsFragment
import jp.co.lantera.ui.view.home.TermsObUseFragment
import jp.co.lantera.ui.view.home.service.CarLeaseFragment
import jp.co.lantera.ui.view.home.service.CarLeaseSettingsFragment
import jp.co.lantera.ui.view.home.service.CarMaintenanceFragment
import jp.co.lantera.ui.view.home.service.CarWashFragment
import jp.co.lantera.ui.view.home.service.CommitPageFragment
import jp.co.lantera.ui.view.home.service.CosmoTheCardFragment
import jp.co.lantera.ui.view.home.service.ElectricFragment
import jp.co.lantera.ui.view.home.service.ElectricSettingsFragment
import jp.co.lantera.ui.view.notification.detail.NotificationDetailBrazeActivity
import jp.co.lantera.ui.view.settings.SettingsFragment
import notifications.FragmentArgumentProvider
import notifications.NotificationAdapter
import notifications.NotificationListAction

class LambdaAdapter(private val type: Int, private val storeName: Any) : () -> Any {
    override fun invoke(): Any {
        return when (type) {
            // Code 0 returns whatever the PointSelectAction produces.
            0 -> (storeName as PointSelectAction).invoke()
            1 -> storeName as SSPaySettingsFragment
            2 -> (storeName as LambdaAdapter).invoke()
            3 -> storeName as TermsObUseFragment
            4 -> (storeName as LambdaAdapter).invoke()
            5 -> storeName as CarLeaseFragment
            6 -> (storeName as LambdaAdapter).invoke()
            7 -> storeName as CarLeaseSettingsFragment
            8 -> (storeName as LambdaAdapter).invoke()
            9 -> storeName as CarMaintenanceFragment
            10 -> (storeName as LambdaAdapter).invoke()
            11 -> storeName as CarWashFragment
            12 -> (storeName as LambdaAdapter).invoke()
            13 -> storeName as CommitPageFragment
            14 -> (storeName as LambdaAdapter).invoke()
            15 -> storeName as CosmoTheCardFragment
            16 -> (storeName as LambdaAdapter).invoke()
            17 -> storeName as ElectricFragment
            18 -> (storeName as LambdaAdapter).invoke()
            19 -> storeName as ElectricSettingsFragment
            20 -> (storeName as LambdaAdapter).invoke()
            // Code 21 runs the adapter's allReadClick callback and returns Unit rather than that
            // callback's result.
            21 -> { (storeName as NotificationAdapter).allReadClick.invoke()
                Unit }
            // Codes 22 and 23 return the result of invoking the held action or argument provider.
            22 -> (storeName as NotificationListAction).invoke()
            23 -> (storeName as FragmentArgumentProvider).invoke()
            // Code 24 opens the notification's image URL on the calling thread, decodes the
            // stream, then hands the result to the UI thread through DispatchRunnable code 8.
            24 -> { val notificationDetailBrazeActivity = storeName as NotificationDetailBrazeActivity
                val brazeNotificationParcel = notificationDetailBrazeActivity.notification
                val urlConnection = URLConnectionInstrumentation.openConnection(URL(brazeNotificationParcel.imageUrl).openConnection())
                val decodeStream = try {
                    // use closes the input stream even if decoding throws, and the finally block
                    // disconnects only when the connection is an HttpURLConnection.
                    urlConnection.getInputStream().use { BitmapFactoryInstrumentation.decodeStream(it) }
                } finally {
                    (urlConnection as? HttpURLConnection)?.disconnect()
                }
                notificationDetailBrazeActivity.runOnUiThread(DispatchRunnable(notificationDetailBrazeActivity, 8, decodeStream))
                Unit }
            // Returns an empty array of the same length as the given array, with every slot null
            // (the constraint states of a WorkManager newer than the served 2.8.1).
            25 -> arrayOfNulls<Any>((storeName as Array<*>).size)
            26 -> storeName as SettingsDialog
            27 -> (storeName as LambdaAdapter).invoke()
            28 -> storeName as SettingsFragment
            else -> (storeName as LambdaAdapter).invoke()
        }
    }
}
