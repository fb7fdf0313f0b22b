// Stand-in for Kotlin's Result.Failure.
package unnamed;

public record FailureResult(Throwable exception) {
}
