/*
 * Maps a list through a caller-supplied Mapper into a new ArrayList presized to the input and kept
 * in order; a null from the mapper stays as a null entry.
 */
package co.welvito.toolkit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class ListExt {

    public interface Mapper<S, T> {
        @Nullable
        T map(@NonNull S source);
    }

    private ListExt() {
    }

    /**
     * Maps each item in order into a new list.
     */
    @NonNull
    public static <S, T> List<T> map(@NonNull List<S> list, @NonNull Mapper<S, T> mapper) {
        List<T> result = new ArrayList<>(list.size());
        for (S item : list) {
            result.add(mapper.map(item));
        }
        return result;
    }
}
