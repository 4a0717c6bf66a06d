/*
 * Event value holding a mode code, one of the four constants, and an optional payload; ReferView
 * posts VERIFY_CLICK with the typed code as payload.
 */
package ir.bravito.sanseakhar.model;

public class AuthEvent {

    public static final int VERIFY_CLICK = 1, CANCEL_CLICK = 2, VERIFIED = 3, VERIFY_FAILED = 4;

    public int mode;
    public Object extra;

    public AuthEvent(int mode) {
        this.mode = mode;
    }

    public AuthEvent(int mode, Object extra) {
        this.mode = mode;
        this.extra = extra;
    }

}
