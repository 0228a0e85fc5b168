package jp.quavalor.popinfo.sdk.common;

/**
 * SDK の状態のために要求を送れない時の例外です（例: popinfo ID がまだ発行されていない）.
 */
public final class SdkException extends Exception {

    public SdkException(String message) {
        super(message);
    }
}
