/*
 * Immutable description of one HTTP request, made only through Builder: a URL, GET or PUT, headers
 * in insertion order and an optional body. VASTHelper builds one per error URL with only the URL
 * set, so those are GET requests with no headers or body.
 */
package co.welvito.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    public enum Method {
        GET, PUT
    }

    @NonNull
    private final String url;
    @NonNull
    private final Method method;
    @NonNull
    private final Map<String, String> headers;
    @Nullable
    private final String body;

    private Request(@NonNull Builder builder) {
        url = builder.url;
        method = builder.method;
        headers = builder.headers;
        body = builder.body;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public Method getMethod() {
        return method;
    }

    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    public static class Builder {
        private final String url;
        /**
         * GET unless method is called; when it is called more than once, the last value wins.
         */
        private Method method = Method.GET;
        /**
         * LinkedHashMap keeps headers in the order they were added; adding a header under a name
         * already present replaces its value and keeps its first position.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body;

        public Builder(@NonNull String url) {
            this.url = url;
        }

        @NonNull
        public Builder method(@NonNull Method method) {
            this.method = method;
            return this;
        }

        @NonNull
        public Builder header(@NonNull String name, @NonNull String value) {
            headers.put(name, value);
            return this;
        }

        /**
         * A null body sends none.
         */
        @NonNull
        public Builder body(@Nullable String body) {
            this.body = body;
            return this;
        }

        @NonNull
        public Request build() {
            return new Request(this);
        }
    }
}
