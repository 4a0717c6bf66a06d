/*
 * Sends an HttpRequest synchronously over HttpURLConnection. It applies the request's headers,
 * encodes every StringPart into one multipart/form-data body and requires a 2xx status. It then
 * copies the answer into the request's output stream. Any IOException, including a disabled
 * request or a non-2xx status, is stored on the request and reported as FAILED. Otherwise
 * COMPLETED follows once the body is copied, on the calling thread.
 */
package net.melsafen.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Runs a request on the calling thread over HttpURLConnection, its parts sent as
 * multipart/form-data, and writes the answer body to the request's output stream.
 */
public class SyncRequestExecutor implements RequestExecutor {

    private final HttpRequest request;
    private final RequestListener listener;

    public SyncRequestExecutor(HttpRequest request, RequestListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void execute() {
        try {
            // A disabled request fails through the same catch as an I/O error, before any
            // connection is opened.
            if (!request.enabled) {
                throw new IOException("request disabled");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            // Allows 30 s to connect and 60 s for each read.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod(request.method.name());
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A fresh random UUID per request as the boundary, so it is unlikely to appear inside
            // any part value.
            String boundary = UUID.randomUUID().toString();
            // Set after the caller's headers, so it replaces any Content-Type they carried.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setDoOutput(true);
            StringBuilder body = new StringBuilder();
            if (request.uploads != null) {
                for (Map.Entry<String, StringPart> part : request.uploads.entrySet()) {
                    // Each part is a boundary line, the name and type headers, a blank line, then
                    // the value and CRLF. For example, key "a" with value "b" becomes --boundary,
                    // Content-Disposition with name "a", Content-Type, an empty line, then b.
                    body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                            .append(part.getKey()).append("\"\r\nContent-Type: ").append(part.getValue().getContentType())
                            .append("\r\n\r\n").append(part.getValue().getValue()).append("\r\n");
                }
            }
            // The closing boundary is written even when there are no parts, so an empty upload is
            // still a well-formed form.
            body.append("--").append(boundary).append("--\r\n");
            try (OutputStream out = connection.getOutputStream()) {
                // The whole body is built in memory and sent as UTF-8 bytes.
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 301 gives 3
            // and fails with errorCode 301.
            if (status / 100 != 2) {
                request.errorCode = status;
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Copies until read returns -1 at end of stream. With a 4096-byte buffer, read
                // never returns 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    request.getOutputStream().write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here. errorCode stays 0 for failures that happen before a
            // status is read.
            request.error = e;
            listener.onEvent(request, RequestEvent.FAILED);
            return;
        }
        // Reached only when no IOException was thrown, after the whole body has gone to the output
        // stream.
        listener.onEvent(request, RequestEvent.COMPLETED);
    }
}
