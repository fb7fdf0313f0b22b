// Stand-in for Kotlin's Pair.
package unnamed;

public record ValuePair(Object first, Object second) {
}
