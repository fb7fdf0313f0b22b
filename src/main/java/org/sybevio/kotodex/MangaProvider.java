/*
 * Serves manga data from a remote server to other apps through a read-only content provider. query
 * first checks the calling package against built-in names, the app's own package and a stored
 * allow list, and records any other caller as a request. It then dispatches on the URI path
 * segments. Paths that need the server build an ApiClient from the stored server and token
 * settings, fetch JSON, and turn it into MatrixCursor rows through addMangaRow, buildChapterCursor
 * and fetchPages. These helpers rethrow exceptions unchanged through sneakyThrow, so HTTP and I/O
 * failures reach query's handlers, which report them and return null.
 */
package org.sybevio.kotodex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.Preferences;
import unnamed.CollectionAdds;
import unnamed.Equality;
import unnamed.Errors;
import unnamed.FilteredSequence;
import unnamed.HttpStatusException;
import unnamed.IterableOps;
import unnamed.JsonSupport;
import unnamed.ListOps;
import unnamed.MapSizing;
import unnamed.MappingFunction;
import unnamed.SeededSequence;
import unnamed.SelectorFunction;
import unnamed.StringChecks;
import unnamed.StringCuts;
import unnamed.ValuePair;

public final class MangaProvider extends ContentProvider {
    /**
     * Built once in the static block; a caller listed here is let in without any stored
     * permission.
     */
    public static final Set<String> allowedPackages;
    /**
     * Column order is the order of values in each row that addMangaRow adds, so the two must
     * change together.
     */
    public static final String[] mangaColumns =
            {"id", "title", "alt_title", "url", "public_url", "rating", "is_nsfw", "cover_url", "tags", "state", "author", "large_cover_url", "description"};
    /**
     * Same rule for buildChapterCursor: each row array lists id, name, number, volume, url,
     * scanlator, upload date and branch in this order.
     */
    public static final String[] chapterColumns =
            {"id", "name", "number", "volume", "url", "scanlator", "upload_date", "branch"};
    /**
     * Assigned in onCreate, which the platform runs before any query. It is read for the
     * permission lists, the enabled flag, the server settings and the followed-only filter.
     */
    public Preferences prefs;

    static {
        // every known client app may also call from its debug and nightly builds
        var packages = new ArrayList<String>();
        // Two base names times three variants (plain, ".debug", ".nightly") give six allowed
        // package names.
        for (String name : ListOps.listOf("org.koitharu.kotatsu", "io.github.landwarderer.futon")) {
            CollectionAdds.addAll(packages, ListOps.listOf(name, name + ".debug", name + ".nightly"));
        }
        allowedPackages = IterableOps.toSet(packages);
    }

    /**
     * Appends one row in mangaColumns order from one manga JSON object. "id" and "title" are
     * required and a missing one throws, while other fields fall back to null or empty. Cover URLs
     * are passed through client.absoluteUrl.
     */
    public static void addMangaRow(MatrixCursor cursor, ApiClient client, JSONObject manga) {
        try {
            String id = manga.getString("id");
            // Only the first alternative title is used, and an empty string counts as none.
            JSONArray altTitles = manga.optJSONArray("altTitles");
            String altTitle = null;
            if (altTitles != null) {
                String v = altTitles.optString(0);
                if (v != null && v.length() > 0) altTitle = v;
            }
            // Tags are joined with ':' and authors with ','; an empty join becomes null in the
            // row.
            String tags = IterableOps.joinToString(JsonSupport.stringList(manga.optJSONArray("tags")), ":", null, null, new SelectorFunction((byte) 20), 30);
            String authors = IterableOps.joinToString(JsonSupport.stringList(manga.optJSONArray("authors")), ",", null, null, null, 62);
            String contentRating = manga.optString("contentRating");
            String coverUrl = manga.optString("coverUrl");
            String largeCoverUrl = manga.optString("largeCoverUrl");
            // The row id is a hash of "manga:" plus the server id, and the raw server id goes into
            // the url column. is_nsfw is 1 only for the "erotica" or "pornographic" content
            // ratings. Empty strings become null.
            cursor.addRow(new Object[]{
                    JsonSupport.hashId("manga:" + id), manga.getString("title"), altTitle, id, manga.optString("publicUrl"),
                    -1.0f,
                    Equality.areEqual(contentRating, "erotica") || Equality.areEqual(contentRating, "pornographic") ? 1 : 0,
                    coverUrl.length() == 0 ? null : client.absoluteUrl(coverUrl),
                    tags.length() == 0 ? null : tags,
                    switch (manga.optString("status")) {
                        // Server status words map to fixed state names; for example "hiatus"
                        // becomes "PAUSED". Any other value, including a missing status (an empty
                        // string from optString), becomes null.
                        case "ongoing" -> "ONGOING";
                        case "completed" -> "FINISHED";
                        case "hiatus" -> "PAUSED";
                        case "cancelled" -> "ABANDONED";
                        default -> null;
                    },
                    authors.length() == 0 ? null : authors,
                    largeCoverUrl.length() == 0 ? null : client.absoluteUrl(largeCoverUrl),
                    manga.optString("description").length() == 0 ? null : manga.optString("description")
            });
        } catch (Throwable t) {
            // Rethrows the original exception, such as a JSONException for a missing "id", without
            // wrapping it.
            throw sneakyThrow(t);
        }
    }

    /**
     * Turns a manga detail object into chapter rows, and a missing "chapterList" yields an empty
     * cursor. Each chapter's language becomes a localized branch name. Chapters without a reader
     * id get hash-based ids and keep their server id as url.
     */
    public static MatrixCursor buildChapterCursor(JSONObject detail) {
        try {
            JSONArray chapters = detail.optJSONArray("chapterList");
            if (null == chapters) chapters = new JSONArray();
            var cursor = new MatrixCursor(chapterColumns);
            // Maps each branch name to the (volume, number) pairs already placed in it, so repeats
            // can be pushed into numbered branches.
            var branchPairs = new HashMap<String, HashSet<ValuePair>>();
            for (int i = 0, s = chapters.length(); i < s; i++) {
                var ch = chapters.getJSONObject(i);
                // Both flags are read before optDouble and optInt turn a null into 0, because
                // after that a missing number and chapter 0 would look the same.
                boolean noReaderId = ch.isNull("readerId"), noNumber = ch.isNull("number");
                float number = (float) ch.optDouble("number", 0.0);
                int volume = ch.optInt("volume", 0);
                var key = new ValuePair(volume, number);
                var lang = ch.optString("lang");
                // Rewrites tags before Locale.forLanguageTag reads them. "es-la" becomes "es-419",
                // and a romanized tag such as "ja-ro" drops its last three characters and becomes
                // "ja-Latn".
                lang = switch (lang) {
                    case "es-la" -> "es-419";
                    default -> {
                        if (!lang.endsWith("-ro")) yield lang;
                        lang = lang.substring(0, lang.length() - 3);
                        yield lang + "-Latn";
                    }
                };
                Locale language = Locale.forLanguageTag(lang);
                // Gives the language's name in that language itself, e.g. "français" for fr. An
                // empty tag gives the root locale and an empty name, which the next block skips.
                String display = language.getDisplayName(language);
                // capitalize the first letter as the language itself would
                if (!display.isEmpty()) {
                    char first = display.charAt(0);
                    String head = String.valueOf(first).toUpperCase(language);
                    if (head.length() > 1) {
                        if (first != '\u0149')
                            head = head.charAt(0) + head.substring(1).toLowerCase(Locale.ROOT);
                    } else if (head.equals(String.valueOf(first).toUpperCase(Locale.ROOT))) {
                        head = String.valueOf(Character.toTitleCase(first));
                    }
                    display = new StringBuilder().append(head).append(display.substring(1)).toString();
                }
                // a numbered chapter without a reader id that repeats a volume/number pair goes to "Name (n)"
                if (noReaderId && !noNumber) {
                    String base = display;
                    Iterator iterator = new FilteredSequence(
                            new SeededSequence(0, (byte) 28), new SelectorFunction((byte) 19)
                    ).iterator();
                    while (true) {
                        if (!iterator.hasNext())
                            throw new NoSuchElementException("Sequence contains no element matching the predicate.");
                        // A candidate of 0 means the bare name, and any other gives "name (n)".
                        // The first name whose set lacks this pair is claimed by adding the pair
                        // to it.
                        int n = (Integer) iterator.next();
                        String disp = n != 0 ? base + (" (" + n + ")") : base;
                        HashSet<ValuePair> taken = branchPairs.get(disp);
                        if (taken != null && taken.contains(key)) continue;
                        branchPairs.computeIfAbsent(
                                disp, k -> new HashSet<>()
                        ).add(key);
                        display = disp;
                        break;
                    }
                }
                // A reader id is used directly as the row id, and the url becomes "reader:" plus
                // that id. Otherwise the id is a hash of "chapter:" plus the server id, and the
                // url is that server id.
                String uuid = ch.getString("id");
                long id = noReaderId ? JsonSupport.hashId("chapter:" + uuid) : ch.getLong("readerId");
                cursor.addRow(new Object[]{
                        id,
                        ch.optString("title").length() == 0 ? null : ch.optString("title"),
                        number, volume,
                        noReaderId ? uuid : "reader:" + id,
                        ch.optString("group").length() == 0 ? null : ch.optString("group"),
                        ch.optLong("published", 0L), display
                });
            }
            return cursor;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final boolean onCreate() {
        // requireNonNull turns a missing context into an immediate failure instead of a later one
        // inside Preferences.
        prefs = new Preferences(Objects.requireNonNull(getContext()), (byte) 0);
        return true;
    }

    @Override
    public final String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null
                ;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // getCallingPackage returns null when the caller can't be identified, and such calls are
        // refused.
        var caller = getCallingPackage();
        if (caller == null)
            throw new SecurityException("Kotodex couldn't tell which app is asking");
        // Calls from this app itself, from allowedPackages or from the stored primary list pass.
        // Any other caller is recorded and then rejected.
        if (!caller.equals(getContext().getPackageName()) && !allowedPackages.contains(caller) && !prefs.getPrimaryPackages().contains(caller)) {
            // remember the caller so the app can offer to allow it
            synchronized (Preferences.LOCK) {
                Set<String> requested = prefs.getSecondaryPackages();
                var updated = new LinkedHashSet<String>(MapSizing.capacityFor(requested.size() + 1));
                updated.addAll(requested);
                updated.add(caller);
                prefs.sharedPreferences.edit().putStringSet("requested_apps", updated).apply();
            }
            throw new SecurityException("Open the Kotodex app and allow " + caller);
        }
        // Recognized paths are "capabilities", "filter/tags", "filter/<other>", "manga/pages/<x>",
        // "manga", "manga/chapters/<id>", "manga/<id>" and "chapters/<id>". Only the last four
        // always use an ApiClient; the tags path uses one only when enabled.
        var path = uri.getPathSegments();
        if (Equality.areEqual(path, ListOps.listOfOne("capabilities"))) {
            var capabilities = new MatrixCursor(
                    new String[]{"sort_orders", "multiple_tags", "tags_exclusion", "search", "search_with_filters"}
            );
            // Fixed answer: three sort orders, multiple tags allowed (1), tag exclusion not (0),
            // and both search kinds allowed.
            capabilities.addRow(new Object[]{"UPDATED,ALPHABETICAL,NEWEST", 1, 0, 1, 1});
            return capabilities;
        }
        if (path.size() == 2 && Equality.areEqual(path.get(0), ("filter"))) {
            if (path.get(1).equals("tags")) {
                var tagCursor = new MatrixCursor(
                        new String[]{"key", "title"}
                );
                // A disabled setup gives an empty tag list with no request. Any failure while
                // fetching or parsing also leaves the list empty instead of failing the query.
                if (prefs.isEnabled()) {
                    JSONArray tags;
                    try {
                        var client = getApiClient();
                        tags = new JSONArray(client.request("GET", "/api/v1/tags", null));
                    } catch (Throwable err) {
                        tags = null;
                    }
                    if (null != tags) {
                        for (String tag : JsonSupport.stringList(tags)) {
                            // Each tag is shortened twice by StringCuts.cut, at ':' and then at
                            // '='. The result serves as both key and title.
                            tag = StringCuts.cut(tag, ':');
                            tag = StringCuts.cut(tag, '=');
                            tagCursor.addRow(new String[]{tag, tag});
                        }
                    }
                }
                return tagCursor;
            }
            // Any other filter name gets an empty cursor with a single "name" column.
            return new MatrixCursor(
                    new String[]{"name"}
            );
        }
        if (path.size() == 3 && Equality.areEqual(path.get(0), ("manga")) && Equality.areEqual(path.get(1), ("pages"))) {
            var valueCursor = new MatrixCursor(
                    new String[]{"value"}
            );
            // Echoes the "url" query parameter without asking the server; a missing parameter
            // gives a null value.
            valueCursor.addRow(new String[]{uri.getQueryParameter("url")});
            return valueCursor;
        }
        var client = getApiClient();
        try {
            if (path.equals(ListOps.listOfOne(
                    "manga"
            ))) return queryMangaList(client, uri, sortOrder);
            // "manga/chapters/<id>" has three segments, so the two-segment "manga/<id>" check
            // below can't take it.
            if (path.size() == 3 && Equality.areEqual(path.get(0), ("manga")) && Equality.areEqual(path.get(1), ("chapters")))
                return buildChapterCursor(client.getManga(path.get(2)));
            if (path.size() == 2 && Equality.areEqual(
                    path.get(0), "manga"
            )) {
                var cursor = new MatrixCursor(mangaColumns);
                addMangaRow(cursor, client, client.getManga(path.get(1)));
                return cursor;
            }
            if (path.size() == 2 && Equality.areEqual(path.get(0), "chapters"))
                return fetchPages(client, path.get(1));
        } catch (HttpStatusException err) {
            if (err.code == 401) {
                Errors.report("Signed out of Kotodex. Open the Kotodex app and sign in again.");
                return null;
            }
            Errors.report(err.getMessage());
            return null;
        } catch (IOException err) {
            Errors.reportWithPrefix(err.getMessage(), "Can't reach the Kotodex server: ");
            return null;
        }
        // Reached only when no path above matched.
        throw new IllegalArgumentException("Unknown path " + uri.getPath());
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only, so insert, delete and update always throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public final int delete(Uri uri, String selection, String[] __) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int update(Uri uri, ContentValues values, String __, String[] __1) {
        throw new UnsupportedOperationException();
    }

    /**
     * When prefs.isEnabled() is false, this reports and returns null. Otherwise it builds a new
     * client on each call from the stored "server" and "token" strings, with null replaced by
     * empty.
     */
    public final ApiClient getApiClient() {
        if (!prefs.isEnabled()) {
            Errors.report("Open the Kotodex app and sign in to your server");
            return null;
        }
        String server = prefs.sharedPreferences.getString("server", "");
        if (server == null) server = "";
        String token = prefs.sharedPreferences.getString("token", "");
        if (token == null) token = "";
        return new ApiClient(server, token);
    }

    /**
     * Builds the list request from the URI and the settings, then adds one manga row per object in
     * the returned array.
     */
    public final MatrixCursor queryMangaList(ApiClient client, Uri uri, String sortOrder) {
        try {
            // sortOrder "ALPHABETICAL" sorts by "title" and "NEWEST" by "added". Anything else,
            // null included, sorts by "updated".
            String sort = Equality.areEqual(sortOrder, "ALPHABETICAL") ? "title" : Equality.areEqual(sortOrder, "NEWEST") ? "added" : "updated";
            var tagParams = uri.getQueryParameters("tags_include");
            var includeTags = new ArrayList<String>(ListOps.sizeOrDefault(tagParams, 10));
            for (var tag : tagParams) {
                // keep only the part before "="
                int end = StringChecks.indexOf(tag, '=', 0, 6);
                includeTags.add(end != -1 ? tag.substring(0, end) : tag);
            }
            String offsetParam = uri.getQueryParameter("offset");
            int offset;
            try {
                // A missing or non-numeric offset, such as "abc", becomes 0.
                offset = offsetParam != null ? Integer.parseInt(offsetParam) : 0;
            } catch (NumberFormatException err) {
                offset = 0;
            }
            var query = uri.getQueryParameter("query");
            boolean followed = prefs.sharedPreferences.getBoolean("followed_only", false);
            // Parameters go in this order: offset, sort, an optional non-blank query, one "tag"
            // per included tag, then "followed=1" only when the followed-only setting is on. They
            // are joined with '&' after "/api/v1/manga?".
            var params = ListOps.newBuilder();
            params.add(new ValuePair("offset", String.valueOf(
                    offset
            )));
            params.add(new ValuePair("sort", sort));
            if ((null != query) && !StringChecks.isBlank(query)) params.add(new ValuePair("query", query));
            for (String include : includeTags) params.add(new ValuePair("tag", include));
            if (followed) params.add(new ValuePair("followed", "1"));
            var builtParams = ListOps.build(params);
            var list = new JSONArray(client.request("GET", "/api/v1/manga?" + IterableOps.joinToString(builtParams, "&", null, null, new MappingFunction((byte) 11), 30), null));
            var cursor = new MatrixCursor(mangaColumns);
            for (int i = 0, s = list.length(); i < s; i++) addMangaRow(cursor, client, list.getJSONObject(i));
            return cursor;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Asks the server for a chapter's page list and turns each entry into a row with an absolute
     * URL. The chapter id is URL-encoded as UTF-8 so reserved characters stay inside one path
     * segment.
     */
    public static MatrixCursor fetchPages(ApiClient client, String chapterId) {
        try {
            var pages = new JSONArray(client.request("GET", "/api/v1/chapters/" + URLEncoder.encode(chapterId, "UTF-8") + "/pages", null));
            var cursor = new MatrixCursor(new String[]{"id", "url", "preview"});
            for (int i = 0, s = pages.length(); i < s; i++) {
                String url = client.absoluteUrl(pages.getString(i));
                // Page ids hash "page:", the chapter id and the page index, so the same position
                // in the same chapter always gets the same id. The preview column is always null.
                cursor.addRow(new Object[]{JsonSupport.hashId("page:" + chapterId + ":" + i), url, null});
            }
            return cursor;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // passes checked exceptions on without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is, checked
        // or not. The RuntimeException return type only lets callers write "throw sneakyThrow(t)"
        // so the compiler sees the path end.
        throw (T) thrown;
    }
}
