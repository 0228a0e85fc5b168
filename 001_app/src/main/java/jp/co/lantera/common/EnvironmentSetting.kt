/*
 * Maps each build environment constant to the hosts and URLs the app loads, one method per
 * endpoint. Each per-environment method starts from a default value, and a when block overrides it
 * for some constants. Any constant that a method does not handle keeps that default, so OILTEST
 * gets whichever default each method uses. getWebviewDomein appends
 * AppInfomation.webViewDirection, so its result follows that shared value at call time. The two SS
 * change methods read string resources, and the four methods at the end return one fixed URL for
 * every constant.
 */
package jp.co.lantera.common

import jp.co.lantera.MainApplication
import jp.co.lantera.R

enum class EnvironmentSetting {
    DEBUG,    // 開発環境
    OILTEST,  // oilserverテスト環境
    STG,      // step環境
    RELEASE;  // 本番環境


    /**
     * Only DEBUG and RELEASE override here; STG and OILTEST keep the stg host.
     */
    fun getFuncAPIDomein(): String{
        var domein = "https://api-func.stg.app.example"
        when(this){
            DEBUG -> {
                domein = "https://api-func.dev.app.example"
            }
            RELEASE -> {
                domein = "https://api-func.service.example"
            }
            else -> {

            }
        }
        return domein
    }

    /**
     * Same split as getFuncAPIDomein: DEBUG and RELEASE get their own hosts, and the rest use stg.
     */
    fun getUnionAPIDomein(): String{
        var domein = "https://api-union.stg.app.example"
        when(this){
            DEBUG -> {
                domein = "https://api-union.dev.app.example"
            }
            RELEASE -> {
                domein = "https://api-union.service.example"
            }
            else -> {

            }
        }
        return domein
    }

    fun getWebviewDomein(): String{
        // webViewDirection is read on each call, so the same constant can return different strings
        // if that value changes between calls.
        var domein = "https://cdn-carcare.stg.app.example${AppInfomation.webViewDirection}"
        when(this){
            STG -> {
                domein = "https://cdn-carcare.stg.app.example${AppInfomation.webViewDirection}"
            }
            DEBUG -> {
                domein = "https://cdn-carcare.dev.app.example${AppInfomation.webViewDirection}"
            }
            RELEASE -> {
                domein = "https://cdn-carcare.service.example${AppInfomation.webViewDirection}"
            }
            else -> {
                domein = "https://cdn-carcare.stg.app.example${AppInfomation.webViewDirection}"
            }
        }
        return domein
    }

    /**
     * STG and OILTEST resolve to the stg host, DEBUG to dev, and RELEASE to its own host.
     */
    fun getWebViewCarWashDomain(): String{
        var domain = "https://cdn-carwash.stg.app.example"
        when(this){
            STG -> {
                domain = "https://cdn-carwash.stg.app.example"
            }
            DEBUG -> {
                domain = "https://cdn-carwash.dev.app.example"
            }
            RELEASE -> {
                domain = "https://cdn-carwash.service.example"
            }
            else -> {
                domain = "https://cdn-carwash.stg.app.example"
            }
        }
        return domain
    }

    fun getQRDomein(): String{
        // Only RELEASE differs; DEBUG, STG and OILTEST all call the stg host.
        var domein = "https://api.stg.app.example"
        when(this){
            RELEASE -> {
                domein = "https://api.service.example"
            }
            else -> {

            }
        }
        return domein
    }

    fun getWebviewDomain_2(): String{
        // The default here is the dev host, so DEBUG and OILTEST both get it; only STG and RELEASE
        // override.
        var domain = "https://cdn.dev.app.example/html"
        when(this){
            STG -> {
                domain = "https://cdn.stg.app.example/html"
            }
            RELEASE -> {
                domain = "https://cdn.service.example/html"
            }
            else -> {

            }
        }
        return domain
    }

    fun getWebviewDomain_shaken(): String{
        // Only RELEASE overrides, so STG also gets the dev host in this method, unlike
        // getWebviewDomain_2.
        var domain = "https://cdn.dev.app.example/html"
        when(this){
            RELEASE -> {
                domain = "https://cdn.service.example/html"
            }
            else -> {
            }
        }
        return domain
    }

    fun getSSchangeDomain(): String{
        // Comes from a string resource through MainApplication.shared, so every constant returns
        // the same value.
        var domain = MainApplication.shared.getString(R.string.ssChangeDomain);
        return domain
    }

    fun getSSchangeShakenDomain(): String{
        var domain = MainApplication.shared.getString(R.string.ssChangeShakenDomain);
        return domain
    }

    fun getCouponURL(): String{
        // DEBUG and RELEASE get their own page; STG and OILTEST load the stg page.
        var url = "https://cdn-coupon.stg.app.example/coupon.html"
        when(this){
            DEBUG -> {
                url = "https://cdn-coupon.dev.app.example/coupon.html"
            }
            RELEASE -> {
                url = "https://cdn-coupon.service.example/coupon.html"
            }
            else -> {

            }
        }
        return url
    }

    fun getSegmentURL(): String{
        // Only the host changes between environments; the path and the fragment route after "#"
        // stay identical.
        var url = "https://cdn-segment-form.stg.app.example/questionnaire/index.html#/SegmentForm/android/"
        when(this){
            DEBUG -> {
                url = "https://cdn-segment-form.dev.app.example/questionnaire/index.html#/SegmentForm/android/"
            }
            RELEASE -> {
                url = "https://cdn-segment-form.service.example/questionnaire/index.html#/SegmentForm/android/"
            }
            else -> {

            }
        }
        return url
    }

    fun getTheCardDomain(): String{
        // Every constant except RELEASE gets the sp2 host.
        var domein = "https://sp2.card.example/web"
        when(this){
            RELEASE -> {
                domein = "https://cls.card.example/web"
            }
            else -> {

            }
        }
        return domein
    }

    //設定画面のメニューを変える
    fun getEtcSettingMenu(): Array<String>{
        // Builds other than RELEASE get an extra trailing "tsid" entry, giving 8 items instead of
        // 7. The first seven entries are the same in both, so lookups by position below index 7
        // see the same labels.
        var menu = arrayOf("ユーザーサポートサイト","よくあるご質問","問い合わせ","規約類","プライバシーポリシー","お知らせ設定","バージョン情報", "tsid")

        when(this){
            RELEASE -> {
                menu = arrayOf("ユーザーサポートサイト","よくあるご質問","問い合わせ","規約類","プライバシーポリシー","お知らせ設定","バージョン情報")
            }
            else -> {

            }
        }
        return menu
    }

    fun getIAeonUrl(): String{
        // The default already equals the RELEASE value, so that branch changes nothing; every
        // other constant gets the second link.
        var url = "https://iaeonapps.page.link/?link=https://www.aeon.com/aeonapp/screen/member&apn=jp.co.aeonst.app.myaeon&isi=1565489157&ibi=jp.co.aeonst.app.myaeon&utm_source=home&efr=0&ius=iaeon"
        when(this){
            RELEASE -> {
                url = "https://iaeonapps.page.link/?link=https://www.aeon.com/aeonapp/screen/member&apn=jp.co.aeonst.app.myaeon&isi=1565489157&ibi=jp.co.aeonst.app.myaeon&utm_source=home&efr=0&ius=iaeon"
            }
            else -> {
                url = "https://iaeonsit.page.link/?link=https://iaeonsit.page.link/aeonapp/screen/member&apn=jp.co.aeonst.app.myaeon.sit&isi=1574327034&ibi=jp.co.aeonst.app.myaeon.sit"
            }
        }
        return url
    }

    fun getBannerDataUrl(): String{
        // DEBUG and RELEASE read their own banner.json host; STG and OILTEST read the stg one.
        var url = "https://banner-master-stg.storage.example/banner.json"
        when(this){
            DEBUG -> {
                url = "https://banner-master-dev.storage.example/banner.json"
            }
            RELEASE -> {
                url = "https://banner-master.storage.example/banner.json"
            }
            else -> {

            }
        }
        return url
    }

    fun getDPointUrl(): String{
        // This method and the three below ignore the constant and return one fixed URL each.
        return "https://dpoint.docomo.ne.jp/app/applink/toStore.html?launch=dpointcard&storeid=800212"
    }

    fun getSupportUrl(): String{
        return "https://info.service.example/news"// ユーザーサポートサイト
    }

    fun getFAQUrl(): String{
        return "https://info.service.example/faq"// よくあるご質問
    }

    fun getGooglePlayUrl(): String{
        return "https://play.google.com/store/apps/details?id=jp.co.lantera&hl=ja" // バージョン情報
    }
}
