package org.sybevio.kotodex;

import android.net.Uri;

import java.util.List;

import org.junit.Test;

/** Runs Kotodex in Robolectric as a person and Kotatsu would; the README says how. */
public class KotodexExample extends Harness {
    /** Prints the rows that Kotatsu gets for path; gives the first row's cell at column, or null. */
    private static String show(String path, int column) {
        List<String> rows = query(KOTATSU, path, null);
        System.out.println("\n" + path + ":\n" + String.join("\n", rows));
        return rows.isEmpty() ? null : rows.get(0).split(" \\| ")[column];
    }

    @Test
    public void run() throws Exception {
        String server = System.getProperty("kotodex.server");
        MainActivity activity = open();
        signInOnScreen(activity, server != null ? server : serverUrl(), System.getProperty("kotodex.user", USER),
                System.getProperty("kotodex.password", PASSWORD));
        settle(activity);
        System.out.println("Screen:\n" + screen(activity));
        show("capabilities", 0);
        show("filter/tags", 0);
        String search = System.getProperty("kotodex.query");
        String manga = show(search == null ? "manga" : "manga?query=" + Uri.encode(search), 3);
        if (manga == null) return;
        show("manga/" + manga, 0);
        String chapter = show("manga/chapters/" + manga, 4);
        if (chapter != null) show("chapters/" + chapter, 0);
    }
}
