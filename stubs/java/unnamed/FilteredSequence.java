// Stand-in for Kotlin's FilteringSequence: a lazy filter.
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

/**
 * Keeps matches only; Kotlin's FilteringSequence can keep non-matches instead via sendWhen.
 */
public record FilteredSequence(Iterable<?> source, Predicate<Object> predicate) implements Iterable<Object> {
    @Override
    public Iterator<Object> iterator() {
        Iterator<?> items = source.iterator();
        return new Iterator<>() {
            private Object next;
            private boolean ready;

            @Override
            public boolean hasNext() {
                while (!ready && items.hasNext()) ready = predicate.test(next = items.next());
                return ready;
            }

            @Override
            public Object next() {
                if (!hasNext()) throw new NoSuchElementException();
                ready = false;
                return next;
            }
        };
    }
}
