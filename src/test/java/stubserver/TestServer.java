package stubserver;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One local stand-in server for the test run, with the app pointed at it. */
public class TestServer {
    private static LocalServer server;

    public static synchronized LocalServer get() {
        if (server == null) {
            try {
                server = new LocalServer(0, "sanseakhar-vas-token");
            } catch (Exception e) {
                // A failed start surfaces as an unchecked exception, and server stays null, so the
                // next get() tries again.
                throw new RuntimeException(e);
            }
            server.pointAppHere();
        }
        return server;
    }

    /** Runs the main looper until the condition holds: network answers arrive there. */
    public static void await(BooleanSupplier condition) {
        // The deadline is 10 s, checked every 10 ms; the condition is evaluated at least once, and
        // done keeps the last result, so the assertion reflects the final check.
        long end = System.currentTimeMillis() + 10000;
        boolean done;
        while (!(done = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done);
    }
}
