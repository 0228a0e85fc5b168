/*
 * Names the keys under which settings are stored and read back. Changing a literal leaves data
 * saved under the old name unreachable on installed devices.
 */
package jp.co.lantera.common

/**
 * SharedPreference Key
 */
val FirstUrlPreferenceKey = "firstUrl"

val RetryAPIPreferenceKey = "retryAPI"

val RetryCountPreferenceKey = "retryCount"

val TSIDPreferenceKey = "tsid"

val OneTimeTokenPreferenceKey = "oneTimeToken"

val ErrorPreferenceKey = "error"

val ErrorMessagePreferenceKey = "errorMessage"

val BestMyssSelectPreferenceKey = "BESTMYSS"

val LoadCarCarePreferenceKey = "loadCarCare"

val IsDebugModePreferenceKey = "isDebugMode"

val DeeplinkPreferenceKey = "deeplink"

val RegistCarInspectionCertificatePreferenceKey = "registCarInspectionCertificate"

val IsFirstExeisUpdatePreferenceKey = "isFirstExeisUpdate"

val ChangeUserFlagKey = "changeUserFlag"

val QRDefaultSizeKey = "qrDefaultSize"

val RootFragmentTypePreferenceKey = "rootFragmentType"

val BestMySSCdKey = "bestMySSCd"

val IsExistBestMyssKey = "IS_EXIST_BESTMYSS"

val OnboardingShowFlagKey = "onboardingShowFlag"

val InitialBenefitsShowFlagKey = "initialBenefitsShowFlag"

val FirstCouponCountDownFlagKey = "firstCouponCountDownFlag"

/**
 * FirstCouponKey and FirstCouponTimeKey are var, unlike the vals around them, so readers get
 * whatever value was last assigned at run time.
 */
var FirstCouponKey = "FIRSTCOUPON"

var FirstCouponTimeKey = "FIRSTCOUPONTIME"

val optinKey = "OPTINKEY"

val firstRunKey = "FIRSTRUN"
