// Stand-in for Kotlin's StringsKt.indexOf and isBlank.
package unnamed;

public final class StringChecks {
    public static int indexOf(CharSequence text, char c, int from, int mask) {
        return text.toString().indexOf(c, from);
    }

    public static boolean isBlank(CharSequence text) {
        // Kotlin also counts no-break spaces blank.
        for (int i = 0; i < text.length(); i++) if (!Character.isWhitespace(text.charAt(i))) return false;
        return true;
    }
}
