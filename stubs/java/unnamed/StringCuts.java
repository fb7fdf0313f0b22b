// Stand-in for Kotlin's StringsKt.substringBefore.
package unnamed;

public final class StringCuts {
    public static String cut(String text, char c) {
        int end = text.indexOf(c);
        return end < 0 ? text : text.substring(0, end);
    }
}
