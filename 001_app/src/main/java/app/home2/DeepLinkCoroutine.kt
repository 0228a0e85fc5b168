/*
 * Routes the deep link saved in the home view model's state to a screen, dialog or web page, then
 * clears it through consumeDeepLink. The tests run in a fixed order and the first match returns,
 * so a link that fits several patterns goes to the earliest one. Most tests are substring checks.
 * Three prefixes use startsWith and share a single navigation at the end. A link that matches
 * nothing stays saved instead of being consumed.
 */
package app.home2

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import app.engagement.AppPreferences
import app.settings.SettingsDialog
import unnamed.ENVIRONMENT
import weburl.UrlBuilder
import jp.co.lantera.ui.view.home.HomeFragment

/**
 * Opens the screen that the saved deep link points to and then marks the link as consumed.
 */
suspend fun handleDeepLink(fragment: HomeFragment) {
    // When nothing is saved, the function returns without touching the view model, so no consume
    // call is made.
    val deepLink =
        fragment.homeViewModel.savedStateHandle.get<String>("deepLink") ?: return

    if (deepLink.contains("carlifesquare://denkisettings", false)) {
        fragment.findNavController().navigate(ActionOnlyNavDirections(2131361872))
        fragment.homeViewModel.consumeDeepLink()
        return
    }
    if (deepLink.contains("carlifesquare://carleasesettings", false)) {
        fragment.findNavController().navigate(ActionOnlyNavDirections(2131361866))
        fragment.homeViewModel.consumeDeepLink()
        return
    }
    if (deepLink.contains("carlifesquare://othercoupons", false)) {
        fragment.findNavController().navigate(ActionHomeToCouponList(null))
        fragment.homeViewModel.consumeDeepLink()
        return
    }
    // This test must stay after the carleasesettings test, because a settings link also contains
    // this shorter substring and would otherwise open the lease screen.
    if (deepLink.contains("carlifesquare://carlease", false)) {
        fragment.findNavController().navigate(HomeToCarLeaseAction(deepLink))
        fragment.homeViewModel.consumeDeepLink()
        return
    }
    // The service and charge links both open the car wash screen and pass the full link.
    if (deepLink.contains("carlifesquare://carwashservice", false)) {
        fragment.findNavController().navigate(ActionHomeToCarWash(deepLink))
        fragment.homeViewModel.consumeDeepLink()
        return
    }
    if (deepLink.contains("carlifesquare://carwashcharge", false)) {
        fragment.findNavController().navigate(ActionHomeToCarWash(deepLink))
        fragment.homeViewModel.consumeDeepLink()
        return
    }
    if (deepLink.contains("carlifesquare://denkiservice", false)) {
        fragment.findNavController().navigate(ActionHomeToElectric(deepLink))
        fragment.homeViewModel.consumeDeepLink()
        return
    }
    if (deepLink.contains("carlifesquare://rennoria", false)) {
        // Falls back to empty values when no station is selected
        val ssCode = fragment.sharedViewModel.bestMyss.value?.code ?: ""
        val ssName = fragment.sharedViewModel.bestMyss.value?.name ?: ""
        fragment.findNavController().navigate(ActionHomeToRennoRia(ssCode, ssName))
        fragment.homeViewModel.consumeDeepLink()
        return
    }
    if (deepLink.contains("carlifesquare://sspay", false)) {
        // This link is handled by the same fragment action as the payment-limit button, not by
        // navigation.
        HomeFragment.onDpayLimitClicked(fragment)
        fragment.homeViewModel.consumeDeepLink()
        return
    }
    if (deepLink.contains("carlifesquare://thecardservice", false)) {
        fragment.findNavController().navigate(ActionHomeToTheCard(deepLink))
        fragment.homeViewModel.consumeDeepLink()
        return
    }

    // A link that starts with any of these three prefixes skips every test below and reaches the
    // card navigation at the end with the full link.
    if (!deepLink.startsWith("carlifesquare://opass")) {
        if (!deepLink.startsWith("carlifesquare://house")) {
            if (!deepLink.startsWith("carlifesquare://thecardregistration")) {
                if (deepLink.contains("carlifesquare://qrrule", false)) {
                    fragment.findNavController().navigate(ActionOnlyNavDirections(2131361878))
                    fragment.homeViewModel.consumeDeepLink()
                    return
                }
                // This test comes before the carinspection substring test because this prefix also
                // contains that substring. It opens the web screen with a built redirect URL and
                // the stored id appended.
                if (deepLink.startsWith("carlifesquare://carinspectionestimate")) {
                    val url = UrlBuilder.buildCardSpecUrl("v3/redirectcar") + "&popinfo_id=" + AppPreferences.popinfoId
                    fragment.findNavController().navigate(ActionHomeToCommit(url))
                    fragment.homeViewModel.consumeDeepLink()
                    return
                }
                if (deepLink.contains("carlifesquare://carinspection", false)) {
                    fragment.findNavController().navigate(ActionHomeToCommit(null))
                    fragment.homeViewModel.consumeDeepLink()
                    return
                }
                if (deepLink.contains("carlifesquare://shaken_open?", false)) {
                    // The page is everything after the marker. If a configured domain is D, the
                    // check below accepts page 'D/a?x=1' but rejects 'Dx/a', because the match
                    // needs D followed by a slash.
                    val page = deepLink.substringAfter("carlifesquare://shaken_open?")
                    // The token is added only to the app's own web pages; a link to another page is dropped
                    if (listOf(ENVIRONMENT.getWebviewDomein(), ENVIRONMENT.getWebviewDomain_2()).any { page.startsWith("$it/") }) {
                        // The token and the extra query are joined onto the page with '&' as it
                        // stands, and no '?' is added.
                        val url = page + "&otoken=" + AppPreferences.otoken + AppPreferences.getExtraQuery()
                        fragment.findNavController().navigate(ActionHomeToCommit(url))
                    }
                    // The link is consumed whether or not the domain matched, so a rejected link
                    // is not handled again.
                    fragment.homeViewModel.consumeDeepLink()
                    return
                }
                if (deepLink.contains("carlifesquare://carmaintenanceservice", false)) {
                    fragment.findNavController().navigate(ActionOnlyNavDirections(2131361867))
                    fragment.homeViewModel.consumeDeepLink()
                    return
                }
                if (deepLink.contains("carlifesquare://jp.popinfo.coupon/coupons/?uuid", false)) {
                    fragment.findNavController().navigate(ActionHomeToCouponList(deepLink))
                    fragment.homeViewModel.consumeDeepLink()
                    return
                }
                // Any link still unmatched returns here without consumeDeepLink, so it stays in
                // the saved state.
                if (!deepLink.contains("carlifesquare://mypage", false)) {
                    return
                }
                // The tag lookup stops a second settings dialog from opening over one already
                // shown. The link is consumed either way.
                if (fragment.parentFragmentManager.findFragmentByTag("SettingsDialog") == null) {
                    SettingsDialog().show(fragment.parentFragmentManager, "SettingsDialog")
                }
                fragment.homeViewModel.consumeDeepLink()
                return
            }
        }
    }
    // Only links with the opass, house or thecardregistration prefixes reach this line.
    fragment.findNavController().navigate(ActionHomeToTheCard(deepLink))
    fragment.homeViewModel.consumeDeepLink()
}
