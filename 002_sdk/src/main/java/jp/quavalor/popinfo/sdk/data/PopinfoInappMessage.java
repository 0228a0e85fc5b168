package jp.quavalor.popinfo.sdk.data;

/**
 * アプリ内メッセージ（PopinfoBaseCallback#onInappMessageAppeared に渡される）。
 */
public class PopinfoInappMessage {
    /** メッセージID */
    public String messageId;
    /** 配信条件ID */
    public String conditionId;
    /** 配信ID */
    public String deliveryId;
    /** 表示するHTML */
    public String htmlString;
}
