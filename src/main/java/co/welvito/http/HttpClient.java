package co.welvito.http;

import androidx.annotation.NonNull;

/**
 * Runs HTTP requests off the calling thread.
 */
public interface HttpClient {

    /**
     * Sends the request and ignores the reply.
     */
    void executeAsync(@NonNull Request request);

    /**
     * Sends the request; the callback hears the reply, whatever its code, or a transport error.
     */
    void executeAsync(@NonNull Request request, @NonNull Callback callback);
}
