package co.welvito.http;

import androidx.annotation.NonNull;

public interface Callback {
    /**
     * Called with every reply the server gave, whatever its code.
     */
    void onSuccess(@NonNull Response response);

    /**
     * Called when no reply came: bad URL, no connection, time-out.
     */
    void onError(@NonNull Error error);
}
