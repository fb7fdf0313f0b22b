// Stand-in for Kotlin's CollectionsKt.addAll.
package unnamed;

import java.util.Collection;

public final class CollectionAdds {
    /**
     * Returns nothing, unlike Kotlin's addAll, which returns whether the target changed.
     */
    public static <T> void addAll(Collection<? super T> target, Iterable<? extends T> items) {
        for (T item : items) target.add(item);
    }
}
