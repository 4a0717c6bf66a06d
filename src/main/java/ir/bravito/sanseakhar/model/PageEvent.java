/*
 * Event carrying a page number; the negative constants mark invite actions instead of pages.
 */
package ir.bravito.sanseakhar.model;

public class PageEvent {
    public static final int INVITE = -1, INVITE_CLOSE = -2;

    public int page;

    public PageEvent(int page) {
        this.page = page;
    }
}
