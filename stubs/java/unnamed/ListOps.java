// Stand-in for Kotlin's listOf, buildList and collectionSizeOrDefault.
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ListOps {
    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return Arrays.asList(items);
    }

    public static <T> List<T> listOfOne(T item) {
        return Collections.singletonList(item);
    }

    public static List<Object> newBuilder() {
        return new ArrayList<>();
    }

    public static <T> List<T> build(List<T> builder) {
        // Returns the builder itself, still mutable; Kotlin's buildList result is read-only.
        return builder;
    }

    public static int sizeOrDefault(Iterable<?> items, int fallback) {
        return items instanceof Collection ? ((Collection<?>) items).size() : fallback;
    }
}
