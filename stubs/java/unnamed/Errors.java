// Stand-in for Kotlin's error().
package unnamed;

public final class Errors {
    public static void report(String message) {
        throw new IllegalStateException(message);
    }

    public static void reportWithPrefix(String message, String prefix) {
        throw new IllegalStateException(prefix + message);
    }
}
