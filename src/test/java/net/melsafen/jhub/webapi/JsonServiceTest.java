package net.melsafen.jhub.webapi;

import com.sun.net.httpserver.HttpServer;

import net.melsafen.jhub.JHubApplication;
import net.melsafen.jhub.JHubTestSupport;
import net.melsafen.jhub.json.ReqGeneric;
import net.melsafen.jhub.json.SonSignUp;
import net.melsafen.jhub.json.SonSuccess;
import net.melsafen.jhub.jstore.config.ServerUrls;
import net.melsafen.jhub.sdk.AuthTokens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JsonServiceTest {

    @Before
    public void setUp() {
        JHubTestSupport.initialize();
    }

    /**
     * Sends an empty ReqGeneric with no auth token and reads the error code from the parsed
     * SonSuccess; the tests below show that the handler sees cmd as the request path, e.g. "down"
     * arrives as /down.
     */
    private static int errorCode(String url, String cmd) {
        return ((SonSuccess) new JsonService().request(url, cmd, new ReqGeneric(), SonSuccess.class, null)).getErrorCode();
    }

    @Test
    public void signedPostsAreParsedIntoTheirClass() throws Exception {
        JHubTestSupport.signIn("09120000031");
        SonSignUp account = StoreService.getInstance().queryAccount(AuthTokens.getAuthToken());
        assertEquals("09120000031", account.getMtnNum());
        assertTrue(account.getMtnVerify());

        // The same ticket signed with another key is refused.
        RSAPrivateKey own = JHubApplication.signingKey;
        // A fresh random RSA key stands in for the app's signing key; the finally block puts the
        // original back so later tests sign with the key the server knows.
        JHubApplication.signingKey = (RSAPrivateKey) KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        try {
            assertEquals(401, (int) ((SonSignUp) new JsonService().request(ServerUrls.baseUrl, "ws/account/query",
                    new ReqGeneric(), SonSignUp.class, AuthTokens.getAuthToken())).getErrorCode());
        } finally {
            JHubApplication.signingKey = own;
        }
    }

    @Test
    public void failedConnectionIs98AndEmptyOrUnreadableBodyIs99() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/text") ? "not json".getBytes(StandardCharsets.UTF_8) : new byte[0];
            // A length of -1 tells HttpServer that no body follows; only /down answers 503, and
            // every other path answers 200.
            exchange.sendResponseHeaders(path.equals("/down") ? 503 : 200, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            assertEquals(99, errorCode(url, "empty"));
            assertEquals(99, errorCode(url, "text"));
            // A non-200 status is reported as the status itself rather than as 98 or 99.
            assertEquals(503, errorCode(url, "down"));
        } finally {
            server.stop(0);
        }
        // After stop(0) the port no longer accepts connections, so the same request now fails to
        // connect and gives 98.
        assertEquals(98, errorCode(url, "empty"));
    }
}
