package jp.quavalor.popinfo.sdk.exception;

/**
 * Thrown when an SDK method is given an argument it cannot use, such as an empty URL.
 */
public final class InvalidArgumentException extends Exception {

    public InvalidArgumentException(String message) {
        super(message);
    }
}
