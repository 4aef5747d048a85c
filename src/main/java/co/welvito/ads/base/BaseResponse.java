/*
 * Holds the status string of a server reply, with equality and hashing based on that string alone.
 */
package co.welvito.ads.base;

import androidx.annotation.NonNull;

import java.util.Objects;

public class BaseResponse {
    public static final String STATUS_OK = "ok";

    private String status;

    public BaseResponse(@NonNull String status) {
        this.status = status;
    }

    @NonNull
    public String getStatus() {
        return status;
    }

    /**
     * Case-sensitive match against "ok", so "OK" does not count as success; status must be
     * non-null or this throws.
     */
    public boolean isStatusOk() {
        return status.equals(STATUS_OK);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseResponse that = (BaseResponse) o;
        return status.equals(that.status);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status);
    }
}
