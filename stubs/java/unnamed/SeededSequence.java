// Stand-in for Kotlin's GeneratorSequence (kind 28: plus one from the seed).
package unnamed;

import java.util.Iterator;

public record SeededSequence(int seed, byte kind) implements Iterable<Object> {
    @Override
    public Iterator<Object> iterator() {
        return new Iterator<>() {
            private int next = seed;

            @Override
            public boolean hasNext() {
                return true;
            }

            @Override
            public Object next() {
                // Ignores kind; Kotlin applies the given function.
                return next++;
            }
        };
    }
}
