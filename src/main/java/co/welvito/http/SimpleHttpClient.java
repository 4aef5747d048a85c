/*
 * Runs HTTP requests off the caller's thread. Both executeAsync forms hand the work to one static
 * cached pool, where execute opens a HttpURLConnection, applies the method, headers and an
 * optional UTF-8 body, and builds a Response from the status code and the decoded body. The
 * callback form passes that Response to onSuccess, or wraps an IOException or RuntimeException in
 * an Error for onError; the form without a callback drops failures.
 */
package co.welvito.http;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@link HttpClient} on HttpURLConnection. Requests run on a shared thread pool, and the callback
 * is called on that pool's thread.
 */
public class SimpleHttpClient implements HttpClient {
    /**
     * Applied separately to connecting and to each read, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Static, so every client instance shares one pool, which creates threads on demand and reuses
     * idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void executeAsync(@NonNull Request request) {
        executor.execute(() -> {
            try {
                execute(request);
            } catch (IOException | RuntimeException ignored) {
                // nobody listens
            }
        });
    }

    @Override
    public void executeAsync(@NonNull Request request, @NonNull Callback callback) {
        executor.execute(() -> {
            Response response;
            try {
                response = execute(request);
            } catch (IOException | RuntimeException e) {
                callback.onError(new Error(e));
                return;
            }
            // Called outside the try, so an exception thrown by onSuccess itself is not turned
            // into an onError call.
            callback.onSuccess(response);
        });
    }

    @NonNull
    private Response execute(@NonNull Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            String body = request.getBody();
            if (body != null) {
                // HttpURLConnection sends a GET that carries a body as a POST.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, since getInputStream throws
            // for them; that stream may be null, which gives a Response with null text.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(code, in == null ? null : read(in));
        } finally {
            // Runs on success and on failure alike, and only after the body has been read in full.
            connection.disconnect();
        }
    }

    @NonNull
    private static String read(@NonNull InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are collected whole and decoded once, so a UTF-8 character split across two
            // 8192-byte reads still decodes correctly.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
