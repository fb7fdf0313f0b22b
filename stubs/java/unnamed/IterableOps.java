// Stand-in for Kotlin's CollectionsKt.joinToString and toSet.
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

public final class IterableOps {
    /** Arguments that the mask leaves at their defaults come as null. */
    public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix,
                                      CharSequence postfix, Function<Object, ?> transform, int mask) {
        // Ignores the mask, taking nulls as defaults; no limit or truncated arguments, unlike
        // Kotlin's joinToString.
        StringBuilder joined = new StringBuilder(prefix == null ? "" : prefix);
        int count = 0;
        for (Object item : items) {
            if (count++ > 0) joined.append(separator == null ? ", " : separator);
            joined.append(transform == null ? item : transform.apply(item));
        }
        return joined.append(postfix == null ? "" : postfix).toString();
    }

    public static <T> Set<T> toSet(Iterable<T> items) {
        Set<T> set = new LinkedHashSet<>();
        for (T item : items) set.add(item);
        return set;
    }
}
