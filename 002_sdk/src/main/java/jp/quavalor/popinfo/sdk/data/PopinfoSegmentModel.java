package jp.quavalor.popinfo.sdk.data;

/**
 * セグメント（お知らせの配信の絞り込みに使う利用者の属性）の選択肢です。
 */
public class PopinfoSegmentModel {

	/**
	 * 選べるセグメントの値の一つです。
	 */
	public static class Segment {
	}
}
