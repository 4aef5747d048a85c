/*
 * Error carrier in which either the exception or the message may be null, depending on which
 * constructor built it.
 */
package co.welvito.ads.base;

import androidx.annotation.Nullable;

public class WebServiceError {
    private Throwable exception;
    private String message;

    public WebServiceError(Throwable exception, String message) {
        this.exception = exception;
        this.message = message;
    }

    public WebServiceError(Throwable exception) {
        this.exception = exception;
    }

    /**
     * Used for parse failures, where there is no exception.
     */
    public WebServiceError(String message) {
        this.message = message;
    }

    @Nullable
    public Throwable getException() {
        return exception;
    }

    @Nullable
    public String getMessage() {
        return message;
    }
}
