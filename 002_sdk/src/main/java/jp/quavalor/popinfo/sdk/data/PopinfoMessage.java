package jp.quavalor.popinfo.sdk.data;

/**
 * プッシュ通知で受信したメッセージを保持するクラス
 *
 */
public class PopinfoMessage {

	/**
	 * メッセージID
	 */
	public long id;
	
	/**
	 * 通知種別
	 */
	public String type;
	
	/**
	 * テストフラグ
	 */
	public boolean test;
	
	/**
	 * 送信者名
	 */
	public String shop;
	
	/**
	 * アイコンURL
	 */
	public String icon;
	
	/**
	 * メッセージ件名
	 */
	public String title;

	/**
	 * コンテンツタイプ
	 */
	public String contentType;
	
	/**
	 * メッセージ本文
	 */
	public String content;
	
	/**
	 * コンテンツURL
	 */
	public String url;
	
	/**
	 * 送信日時
	 */
	public long sentTime;
	
	/**
	 * カテゴリ名
	 */
	public String category;

	/**
	 * 既読フラグ
	 */
	public boolean read;
	
	/**
	 * メッセージ作成日時
	 */
	public long created;
		
}
