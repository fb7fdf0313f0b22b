/*
 * Queries MangaProvider as Kotatsu and other callers through Harness and compares its rows, cells
 * joined with " | ", with what the local test server serves. The tests cover which callers are let
 * in, tags, list order and filters, one manga, chapters with their language branches, pages and
 * error messages. Most tests sign in first.
 */
package org.sybevio.kotodex;

import static org.junit.Assert.*;
import static unnamed.JsonSupport.hashId;

import android.net.Uri;

import java.util.List;

import org.junit.Test;

public class MangaProviderTest extends Harness {
    private static String titles(String path, String sortOrder) {
        StringBuilder titles = new StringBuilder();
        // Cell 1 of each row is the title; titles are joined with ';', so the order is checked
        // too.
        for (String row : query(KOTATSU, path, sortOrder)) titles.append(row.split(" \\| ")[1]).append(';');
        return titles.toString();
    }

    @Test
    public void capabilitiesAreOneRowForKnownCallers() {
        // A null caller is refused; each of the three listed packages gets the same single row
        // without signing in.
        assertThrows(SecurityException.class, () -> query(null, "capabilities", null));
        for (String app : List.of(KOTATSU, "org.sybevio.kotodex", "io.github.landwarderer.futon.nightly")) {
            assertEquals(List.of("UPDATED,ALPHABETICAL,NEWEST | 1 | 0 | 1 | 1"), query(app, "capabilities", null));
        }
    }

    @Test
    public void tagsComeFromTheServerWhileItAnswers() throws Exception {
        // Before sign-in the tag list is empty rather than an error, and it is empty again once
        // the stored server can't be reached.
        assertEquals(List.of(), query(KOTATSU, "filter/tags", null));
        signIn();
        assertEquals(List.of("Adventure | Adventure", "Fantasy | Fantasy", "Mystery | Mystery", "Romance | Romance"),
                query(KOTATSU, "filter/tags", null));
        // filter/states gives no rows even when signed in.
        assertEquals(List.of(), query(KOTATSU, "filter/states", null));
        prefs().edit().putString("server", unreachableUrl()).commit();
        assertEquals(List.of(), query(KOTATSU, "filter/tags", null));
    }

    @Test
    public void mangaListAsksTheServerForWhatKotatsuAsks() throws Exception {
        signIn();
        // The default order is Lantern, Clockwork, Starlight; ALPHABETICAL and NEWEST each give
        // another order.
        assertEquals("Lantern;Clockwork;Starlight;", titles("manga", null));
        assertEquals("Clockwork;Lantern;Starlight;", titles("manga", "ALPHABETICAL"));
        assertEquals("Starlight;Lantern;Clockwork;", titles("manga", "NEWEST"));
        // "& E" is URI-encoded, so its '&' stays inside the value instead of starting a new
        // parameter.
        assertEquals("Starlight;", titles("manga?query=" + Uri.encode("& E"), null));
        // A blank query and a non-numeric offset still give the full list.
        assertEquals("Lantern;Clockwork;Starlight;", titles("manga?query=%20&offset=first", null));
        // A tag in key=title form and a bare name both filter; only Clockwork has both Fantasy and
        // Mystery.
        assertEquals("Clockwork;", titles("manga?tags_include=Fantasy%3DFantasy&tags_include=Mystery", null));
        // offset=1 skips the first manga of the default order.
        assertEquals("Clockwork;Starlight;", titles("manga?offset=1", null));
    }

    @Test
    public void oneMangaIsOneRowInKotatsuForm() throws Exception {
        signIn();
        // The id is hashId("manga:lantern"). A relative cover path gets the server URL in front,
        // tags are key=title pairs joined by ':', and authors are joined by ','.
        assertEquals(List.of(hashId("manga:lantern") + " | Lantern | Chemin des lanternes | lantern | https://kotodex.example/lantern"
                        + " | -1.0 | 0 | " + serverUrl() + "/covers/lantern.jpg | Adventure=Adventure:Fantasy=Fantasy | ONGOING"
                        + " | Mira Holt,Ten Oda | null | A courier's night road."), query(KOTATSU, "manga/lantern", null));
        // A missing value prints as null and an empty one as nothing, and an absolute CDN cover
        // stays as it is.
        assertEquals(List.of(hashId("manga:clockwork") + " | Clockwork | null | clockwork |  | -1.0 | 1"
                        + " | https://cdn.kotodex.example/clockwork.jpg | Fantasy=Fantasy:Mystery=Mystery | FINISHED | null"
                        + " | " + serverUrl() + "/covers/clockwork-large.jpg | null"), query(KOTATSU, "manga/clockwork", null));
    }

    @Test
    public void chaptersAreBranchedByLanguage() throws Exception {
        signIn();
        // One language shares a branch, so the second English chapter becomes "English (2)".
        // Chapter 102 keeps "102" as its id and is keyed reader:102. Branch names carry a region
        // or script in brackets.
        assertEquals(List.of(hashId("chapter:l1") + " | The First Lamp | 1.0 | 1 | l1 | Night Shift | 1767000000000 | English",
                hashId("chapter:l1b") + " | The First Lamp | 1.0 | 1 | l1b | Moth Scans | 1767100000000 | English (2)",
                "102 | null | 2.0 | 1 | reader:102 | null | 1768000000000 | Español (Latinoamérica)",
                hashId("chapter:lx") + " | Omake | 0.0 | 1 | lx | null | 1769000000000 | 日本語 (ラテン文字)"),
                query(KOTATSU, "manga/chapters/lantern", null));
    }

    @Test
    public void pagesHaveAbsoluteUrlsAndStableIds() throws Exception {
        signIn();
        // Page ids hash "page:", the chapter key and the page index; relative paths get the server
        // URL, absolute ones stay.
        assertEquals(List.of(hashId("page:l1:0") + " | " + serverUrl() + "/pages/l1.jpg | null"), query(KOTATSU, "chapters/l1", null));
        assertEquals(List.of(hashId("page:reader:102:0") + " | " + serverUrl() + "/pages/l2a.jpg | null",
                hashId("page:reader:102:1") + " | https://cdn.kotodex.example/l2b.jpg | null"), query(KOTATSU, "chapters/reader:102", null));
    }

    @Test
    public void pageUrlIsHandedBack() {
        String url = "https://cdn.kotodex.example/l2b.jpg";
        // The url parameter comes back unchanged, here without any sign-in.
        assertEquals(List.of(url), query(KOTATSU, "manga/pages/x?url=" + Uri.encode(url), null));
    }

    @Test
    public void failuresReachKotatsuAsMessages() throws Exception {
        // Without a session Kotatsu gets an IllegalStateException whose message tells the reader
        // what to do.
        assertEquals("Open the Kotodex app and sign in to your server",
                assertThrows(IllegalStateException.class, () -> query(KOTATSU, "manga", null)).getMessage());
        signIn();
        // A server error keeps the code and body of ApiClient's HttpStatusException message.
        assertEquals("Kotodex server answered 404: {\"error\":\"No such manga\"}",
                assertThrows(IllegalStateException.class, () -> query(KOTATSU, "manga/missing", null)).getMessage());
        // An unknown path is an IllegalArgumentException rather than a message.
        assertThrows(IllegalArgumentException.class, () -> query(KOTATSU, "authors", null));
        prefs().edit().putString("token", "forged").commit();
        // A token the server rejects gives its own signed-out message.
        assertEquals("Signed out of Kotodex. Open the Kotodex app and sign in again.",
                assertThrows(IllegalStateException.class, () -> query(KOTATSU, "manga", null)).getMessage());
        prefs().edit().putString("server", unreachableUrl()).commit();
        String unreachable = assertThrows(IllegalStateException.class, () -> query(KOTATSU, "manga/lantern", null)).getMessage();
        // A connection failure keeps the underlying message after this prefix.
        assertTrue(unreachable, unreachable.startsWith("Can't reach the Kotodex server: "));
    }
}
