/*
 * Receives the outcome of one request: a parsed response or an error.
 */
package co.welvito.ads.base;

import androidx.annotation.NonNull;

public interface WebServiceCallback<ResponseType> {
    void onSuccess(@NonNull ResponseType response);

    void onError(@NonNull WebServiceError error);
}
