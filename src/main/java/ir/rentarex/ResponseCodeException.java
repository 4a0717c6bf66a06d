/*
 * Carries a non-2xx HTTP status as an IOException so it can travel through onFailure.
 */
package ir.rentarex;

import java.io.IOException;

public class ResponseCodeException extends IOException {
    public int code;

    public ResponseCodeException(int code) {
        this.code = code;
    }
}
