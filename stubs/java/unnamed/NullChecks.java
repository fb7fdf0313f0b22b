// Stand-in for Kotlin's Intrinsics.throwUninitializedPropertyAccessException.
package unnamed;

public final class NullChecks {
    public static void throwUninitialized(String name) {
        // Kotlin throws UninitializedPropertyAccessException instead.
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
