/*
 * An exception carrying a numeric error code. Its message is "error code " followed by the number,
 * for example "error code 5".
 */
package net.melsafen.jhub.exception;

/**
 * A failed web service request and its error code.
 */
public class ServiceException extends Exception {

    private final int errorCode;

    public ServiceException(int errorCode) {
        super("error code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
