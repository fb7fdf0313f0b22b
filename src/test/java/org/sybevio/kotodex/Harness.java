/*
 * Base for the Robolectric tests and the example. It keeps one local Kotodex server in a static
 * field, signs in either directly over HTTP or through the screen, queries MangaProvider as a
 * chosen calling package and reads the activity's visible views back as text. Subclasses call
 * these static helpers from their tests.
 */
package org.sybevio.kotodex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kotodex.KotodexServer;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.ApiClient;
import unnamed.Preferences;
import unnamed.UiState;

/** Drives Kotodex as Android, Kotatsu and a person would, for the tests and the example. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    static final String KOTATSU = "org.koitharu.kotatsu", USER = "reader", PASSWORD = "open-sesame";
    private static KotodexServer server;

    static String serverUrl() throws Exception {
        // Created on first use and then reused, so later calls return the same URL.
        if (server == null) server = new KotodexServer(0);
        return server.url();
    }

    static String unreachableUrl() throws Exception {
        // A server is built and its http part stopped at once, so the URL points where nothing
        // answers; tests use it for connection failures.
        KotodexServer stopped = new KotodexServer(0);
        stopped.http.stop(0);
        return stopped.url();
    }

    static SharedPreferences prefs() {
        return new Preferences(RuntimeEnvironment.getApplication(), (byte) 0).sharedPreferences;
    }

    static void signIn() throws Exception {
        String login = new JSONObject().put("username", USER).put("password", PASSWORD).toString();
        // Stores what MainContent's sign-in stores; commit rather than apply, so the provider sees
        // it at once.
        String token = new JSONObject(new ApiClient(serverUrl(), "").request("POST", "/api/v1/login", login)).getString("token");
        prefs().edit().putString("server", serverUrl()).putString("username", USER).putString("token", token).commit();
    }

    /** The rows MangaProvider answers caller through the ContentResolver, cells joined with " | ". */
    static List<String> query(String caller, String path, String sortOrder) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The client is acquired only to set the calling package on the provider's shadow; the
        // query below goes through the resolver and runs as that caller.
        try (ContentProviderClient client = resolver.acquireContentProviderClient("org.sybevio.kotodex.manga")) {
            shadowOf(client.getLocalContentProvider()).setCallingPackage(caller);
        }
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(Uri.parse("content://org.sybevio.kotodex.manga/" + path), null, null, null, sortOrder)) {
            while (cursor.moveToNext()) {
                String[] cells = new String[cursor.getColumnCount()];
                // A null cell becomes "null" in the joined row, because String.join writes null as
                // "null"; the expected rows depend on this.
                for (int i = 0; i < cells.length; i++) cells[i] = cursor.getString(i);
                rows.add(String.join(" | ", cells));
            }
        }
        return rows;
    }

    static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static List<TextView> shown(View view) {
        List<TextView> shown = new ArrayList<>();
        // isShown also needs every ancestor to be visible, so views under a GONE parent are left
        // out.
        if (view instanceof TextView text && view.isShown()) shown.add(text);
        if (view instanceof ViewGroup group) for (int i = 0; i < group.getChildCount(); i++) shown.addAll(shown(group.getChildAt(i)));
        return shown;
    }

    static TextView find(MainActivity activity, String text) {
        for (TextView view : shown(activity.getWindow().getDecorView())) {
            // The raw text is compared, so "Sign in" matches the button that screen prints as SIGN
            // IN; the first match in walk order wins.
            if (text.equals(view.getText().toString()) || text.equals(String.valueOf(view.getHint()))) return view;
        }
        throw new AssertionError("Not on the screen: " + text);
    }

    /** The texts as shown, a line each, with [x] or [ ] before a switch or checkbox. */
    static String screen(MainActivity activity) {
        StringBuilder screen = new StringBuilder();
        for (TextView view : shown(activity.getWindow().getDecorView())) {
            if (view instanceof CompoundButton button) screen.append(button.isChecked() ? "[x] " : "[ ] ");
            // The transformation is applied so the text reads as displayed: a button in caps, a
            // password field masked.
            var method = view.getTransformationMethod();
            // Empty texts add no line, but a compound button's [x] or [ ] prefix is already
            // written by then.
            if (view.length() > 0) screen.append(method == null ? view.getText() : method.getTransformation(view.getText(), view)).append('\n');
        }
        return screen.toString();
    }

    static void signInOnScreen(MainActivity activity, String server, String user, String password) {
        find(activity, "Server URL").setText(server);
        find(activity, "Username").setText(user);
        find(activity, "Password").setText(password);
        find(activity, "Sign in").performClick();
    }

    static void settle(MainActivity activity) throws InterruptedException {
        // Polls up to 1000 times, at least 10 s in all, running posted main-looper tasks until
        // busy clears. The login thread's result only lands once the looper runs it. The method
        // returns quietly if the state is still busy.
        for (int i = 0; i < 1000 && ((UiState) activity.state.getValue()).busy(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
