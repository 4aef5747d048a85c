/*
 * Immutable pair of an HTTP status code and the reply's body text, which is null when no body
 * stream could be read.
 */
package co.welvito.http;

import androidx.annotation.Nullable;

public class Response {
    private final int httpCode;
    @Nullable
    private final String text;

    public Response(int httpCode, @Nullable String text) {
        this.httpCode = httpCode;
        this.text = text;
    }

    public int getHttpCode() {
        return httpCode;
    }

    @Nullable
    public String getText() {
        return text;
    }
}
