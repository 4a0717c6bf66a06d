/*
 * TestServer.get is called only for its effect of starting the server, and the returned value is
 * discarded.
 */
package ir.bravito.sanseakhar;

import stubserver.TestServer;

/**
 * The app as Robolectric starts it in tests: the stand-in server is up, and the app pointed at
 * it, before the app's own start runs.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        TestServer.get();
        super.onCreate();
    }
}
