/*
 * IOException thrown when the API envelope reports a status other than OK.
 */
package jp.quavalor.popinfo.sdk.error;

import java.io.IOException;

public final class ApiErrorException extends IOException {

    public ApiErrorException(String message) {
        super(message);
    }
}
