/*
 * Wraps the Throwable behind a failed request; getMessage returns that throwable's message, which
 * may be null even though the exception never is.
 */
package co.welvito.http;

import androidx.annotation.NonNull;

/**
 * A transport failure: the exception and its message.
 */
public class Error {
    @NonNull
    private final Throwable exception;

    public Error(@NonNull Throwable exception) {
        this.exception = exception;
    }

    @NonNull
    public Throwable getException() {
        return exception;
    }

    public String getMessage() {
        return exception.getMessage();
    }
}
