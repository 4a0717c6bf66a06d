/*
 * Stand-in: the local server that replaces the app's back ends (the VAS sign-in and subscription
 * service, and the services that register beside it) for runs and tests on this machine, and the
 * images they name under /media/.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LocalServer {
    public final HttpServer server;
    public final VasStub vas;
    public final StoreStub store;
    public final VideoStub videos = new VideoStub();

    /** Port 0 takes any free port; baseUrl() tells which. */
    public LocalServer(int port, String vasToken) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        vas = new VasStub(vasToken);
        vas.banner = String.format(vas.banner, baseUrl());
        server.createContext("/sdp/resource/mtni/3g/action", vas::handle);
        server.createContext("/ws/", (store = new StoreStub())::handle);
        server.createContext("/api/", videos::handle);
        // Every image the stand-ins name under /media/ is the one plain placeholder.
        byte[] image = LocalServer.class.getResourceAsStream("/stubs/placeholder.png").readAllBytes();
        server.createContext("/media/", exchange -> send(exchange, HttpURLConnection.HTTP_OK, "image/png", image));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's settings at this server. */
    public void pointAppHere() {
        System.setProperty("vas3g.baseUrl", baseUrl());
        System.setProperty("jhub.baseUrl", baseUrl() + "/");
        System.setProperty("sanseakhar.baseUrl", baseUrl() + "/api/");
    }

    public void stop() {
        server.stop(0);
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void send(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        LocalServer server = new LocalServer(port, args.length > 1 ? args[1] : "sanseakhar-vas-token");
        System.out.println("stand-in server at " + server.baseUrl());
    }
}
