/*
 * Turns one click into an action chosen by the integer kind, using two untyped payloads whose
 * expected types depend on that kind. Kind 0 reads first as a settings menu label and second as
 * the SettingsFragment, then logs a tap and opens a web page, the notification settings screen, a
 * dialog or the version screen. Kinds 1 to 5 pass the click on to a Braze view, either by clicking
 * another view or by calling a card view's own click lambda through reflection. Any other kind
 * hands both payloads and the clicked view to PopinfoSegmentView.a. Callers must pair each kind
 * with matching payload types, because every branch casts and a mismatch throws
 * ClassCastException.
 */
package app.settings

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import app.engagement.AppPreferences
import app.engagement.EventTracker
import app.image.showAlertDialog
import com.braze.models.cards.CaptionedImageCard
import com.braze.models.cards.ImageOnlyCard
import com.braze.models.cards.ShortNewsCard
import com.braze.models.cards.TextAnnouncementCard
import com.braze.ui.inappmessage.views.InAppMessageFullView
import com.braze.ui.widget.CaptionedImageCardView
import com.braze.ui.widget.ImageOnlyCardView
import com.braze.ui.widget.ShortNewsCardView
import com.braze.ui.widget.TextAnnouncementCardView
import jp.co.lantera.R
import jp.co.lantera.ui.view.settings.SettingsFragment
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoSettings
import jp.quavalor.popinfo.sdk.data.PopinfoSegmentModel
import jp.quavalor.popinfo.sdk.view.PopinfoSegmentView

class MenuClickListener(val first: Any?, val kind: Int, val second: Any?) : android.view.View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // A label that matches none of the branches below does nothing, so it must equal
                // one of the strings SettingsMenuPopulator passes in.
                val fragment = this.second as SettingsFragment
                when (this.first as String) {
                    "よくあるご質問" -> {
                        // Each web entry logs the same event name with a key naming the
                        // destination and the value TAP; the FAQ address also carries this
                        // device's Popinfo id as a query parameter.
                        EventTracker.sendEvent("MypageButton", mapOf("MOVED_FAQ" to "TAP"))
                        // An ACTION_VIEW intent that no installed app can handle makes
                        // startActivity throw ActivityNotFoundException, and this branch does not
                        // catch it.
                        fragment.startActivity(
                            Intent(
                                "android.intent.action.VIEW",
                                Uri.parse(
                                    "https://faq.help-desk.example/?popinfo_id=" +
                                        Popinfo.getPopinfoId(fragment.context)
                                )
                            )
                        )
                    }

                    "ユーザーサポートサイト" -> {
                        EventTracker.sendEvent("MypageButton", mapOf("MOVED_SUPPORT" to "TAP"))
                        fragment.startActivity(
                            Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("https://info.mobile-app.example")
                            )
                        )
                    }

                    "規約類" -> {
                        EventTracker.sendEvent("MypageButton", mapOf("MOVED_RIYOKIYAKU" to "TAP"))
                        fragment.startActivity(
                            Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("https://cdn.mobile-app.example/html/terms_of_use.html")
                            )
                        )
                    }

                    "プライバシーポリシー" -> {
                        EventTracker.sendEvent("MypageButton", mapOf("MOVED_PRIVACY" to "TAP"))
                        fragment.startActivity(
                            Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("https://cdn.mobile-app.example/html/privacy_policy.html")
                            )
                        )
                    }

                    "お知らせ設定" -> {
                        // Unlike the web entries, this one logs no event, and requireActivity
                        // throws IllegalStateException if the fragment is no longer attached.
                        fragment.startActivity(
                            Intent(
                                fragment.requireActivity(),
                                PopinfoSettings::class.java
                            )
                        )
                    }

                    "tsid" -> {
                        // The dialog appears only while an activity is attached, and a null tsid
                        // is shown as empty text; SettingsMenuPopulator offers this label only
                        // outside PROD builds.
                        fragment.activity?.let { activity ->
                            activity.showAlertDialog("tsid", AppPreferences.tsid ?: "", "はい", null)
                        }
                    }

                    "バージョン情報" -> {
                        EventTracker.sendEvent("MypageButton", mapOf("MOVED_VERSION" to "TAP"))
                        // The Navigation library throws if the current destination has no action
                        // with this id.
                        fragment.findNavController()
                            .navigate(ActionOnlyNavDirections(R.id.action_settings_to_version))
                    }
                }
            }

            1 -> {
                // The cast only checks the first payload's type; the click itself is replayed on
                // the second view, so that view's own listener handles it.
                this.first as InAppMessageFullView
                (this.second as View).performClick()
            }

            2 -> {
                // Kinds 2 to 5 each pair a card view with its card model, and the model's runtime
                // class is part of the reflective lookup in cardClick.
                cardClick(this.first as CaptionedImageCardView, this.second as CaptionedImageCard, view)
            }

            3 -> {
                cardClick(this.first as ImageOnlyCardView, this.second as ImageOnlyCard, view)
            }

            4 -> {
                cardClick(this.first as ShortNewsCardView, this.second as ShortNewsCard, view)
            }

            5 -> {
                cardClick(this.first as TextAnnouncementCardView, this.second as TextAnnouncementCard, view)
            }

            else -> {
                // This branch takes every kind outside 0 to 5.
                PopinfoSegmentView.a(
                    this.first as PopinfoSegmentView,
                    this.second as PopinfoSegmentModel.Segment,
                    view
                )
            }
        }
    }

    // A Braze card view's click (its handler is protected in the served Braze): the view's own
    // click lambda opens the card's action and logs the click
    private fun cardClick(cardView: View, card: com.braze.models.cards.Card, view: View?) {
        // getDeclaredMethod searches only the view's exact runtime class with the card's exact
        // runtime class as parameter type, so a subclassed view or card throws
        // NoSuchMethodException; isAccessible is set so that invoke can reach the private lambda.
        cardView.javaClass.getDeclaredMethod("lambda\$onSetCard\$0", card.javaClass, View::class.java)
            .apply { isAccessible = true }.invoke(cardView, card, view)
    }
}
