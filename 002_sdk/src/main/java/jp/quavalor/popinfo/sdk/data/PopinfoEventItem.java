package jp.quavalor.popinfo.sdk.data;

/**
 * Popinfo.trackEvent に渡すイベントの項目（キーと値）。
 */
public class PopinfoEventItem {
    public final String key;
    public final String value;

    public PopinfoEventItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
