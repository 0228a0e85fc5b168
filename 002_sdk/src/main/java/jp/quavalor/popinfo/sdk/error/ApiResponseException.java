/*
 * IOException for a response that cannot be used, such as unparsable JSON or missing required
 * fields.
 */
package jp.quavalor.popinfo.sdk.error;

import java.io.IOException;

public final class ApiResponseException extends IOException {

    public ApiResponseException(String message) {
        super(message);
    }

    public ApiResponseException(Throwable cause) {
        super(cause);
    }
}
