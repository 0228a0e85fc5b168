package jp.quavalor.popinfo.sdk.data;

/**
 * アプリ内メッセージ（PopinfoBaseCallback#onInappMessageAppeared に渡される）。
 * この版の SDK はアプリ内メッセージを受け取らないため、項目はまだ持たない。
 */
public class PopinfoInappMessage {
}
