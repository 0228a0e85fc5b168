package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * インアプメッセージの画面です. event.EventAction が、文字列リソース popinfo_class_inappmessageview の名前の
 * クラス（アプリがこのクラスを継承したもの）で開きます. サーバーが配信を決めたメッセージの HTML（"inapp_html"）を
 * 表示し、その中のリンクのタップを onInappMessageTapAction に渡します.
 */
public class PopinfoInappMessageView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // リンクはこの画面では開かず、アプリに渡す
                onInappMessageTapAction(url);
                return true;
            }
        });
        setContentView(webView);
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("inapp_html"), "text/html", "UTF-8", null);
    }

    /**
     * メッセージのリンクがタップされた時に呼ばれます. メッセージを閉じます.
     *
     * @param actionUrl タップされたリンクのURL
     */
    public void onInappMessageTapAction(String actionUrl) {
        finish();
    }
}
