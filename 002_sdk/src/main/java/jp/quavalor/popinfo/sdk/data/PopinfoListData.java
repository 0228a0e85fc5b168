package jp.quavalor.popinfo.sdk.data;

/**
 * Plain mutable record of one list entry; sentTime is its only numeric field, all others are
 * strings.
 */
public class PopinfoListData {
    public String id;
    public String read;
    public String category;
    public String title;
    public String shop;
    public long sentTime;
    public String url;
    public String content;
    public String contentType;
    public String icon;
}
