/*
 * Builds the settings screen once as a column of plain views and copies the current UiState into
 * them on every bind. accept puts the column in a scroll view inside the host, registers bind as
 * an observer of the activity's state and binds once for the state present now. User actions write
 * the shared preferences and then call MainActivity.refreshState. Sign-in first marks the state
 * busy, then runs the login on a new thread and passes the outcome to refreshState on the UI
 * thread.
 */
package unnamed;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.sybevio.kotodex.MainActivity;

/** The settings screen, bound again on every change of the activity's state. */
public final class MainContent implements Consumer<ViewGroup> {
    private final MainActivity activity;
    private final LinearLayout column, apps;
    private final TextView status, kotatsuMissing, message;
    private final EditText server, username, password;
    private final Button signIn, openKotatsu;
    private final Switch followed;

    /**
     * Creates every view once, in screen order; bind later changes only texts, checks and
     * visibility, and rebuilds only the app list.
     */
    public MainContent(MainActivity activity, byte marker) {
        this.activity = activity;
        column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        status = add(new TextView(activity), null);
        server = field("Server URL", InputType.TYPE_TEXT_VARIATION_URI);
        username = field("Username", 0);
        password = field("Password", InputType.TYPE_TEXT_VARIATION_PASSWORD);
        signIn = add(new Button(activity), "Sign in");
        signIn.setOnClickListener(v -> signIn());
        followed = add(new Switch(activity), "Followed manga only");
        // bind's own setChecked fires this listener, so the early return keeps a rebind from
        // writing preferences and refreshing again in a loop.
        followed.setOnCheckedChangeListener((v, checked) -> {
            if (checked == state().followedOnly()) return;
            activity.prefs.sharedPreferences.edit().putBoolean("followed_only", checked).apply();
            MainActivity.refreshState(activity, null, 1);
        });
        openKotatsu = add(new Button(activity), "Open Kotatsu");
        // The button is visible only while the state says Kotatsu is installed.
        openKotatsu.setOnClickListener(v ->
                activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage("org.koitharu.kotatsu")));
        kotatsuMissing = add(new TextView(activity), "Kotatsu is not installed");
        add(new TextView(activity), "Apps that may browse your server:");
        apps = new LinearLayout(activity);
        apps.setOrientation(LinearLayout.VERTICAL);
        column.addView(apps);
        message = add(new TextView(activity), null);
    }

    @Override
    public void accept(ViewGroup host) {
        ScrollView root = new ScrollView(activity);
        root.setFitsSystemWindows(true);
        root.addView(column);
        host.addView(root);
        activity.state.observe(this::bind);
        bind();
    }

    private <V extends TextView> V add(V view, String text) {
        view.setText(text);
        column.addView(view);
        return view;
    }

    private EditText field(String hint, int variation) {
        EditText field = add(new EditText(activity), null);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        return field;
    }

    private UiState state() {
        return (UiState) activity.state.getValue();
    }

    private void bind() {
        UiState state = state();
        status.setText(state.signedIn() ? "Signed in as " + state.username() + " on " + state.server() : "Not signed in");
        // An empty field takes the stored value; what the user typed stays.
        if (server.length() == 0) server.setText(state.server());
        if (username.length() == 0) username.setText(state.username());
        signIn.setEnabled(!state.busy());
        followed.setChecked(state.followedOnly());
        openKotatsu.setVisibility(state.kotatsuInstalled() ? View.VISIBLE : View.GONE);
        kotatsuMissing.setVisibility(state.kotatsuInstalled() ? View.GONE : View.VISIBLE);
        apps.removeAllViews();
        addApps(state.allowedApps(), true);
        addApps(state.requestedApps(), false);
        message.setText(state.message());
    }

    private void addApps(Map<?, ?> labels, boolean allowed) {
        for (Map.Entry<?, ?> app : labels.entrySet()) {
            CheckBox box = new CheckBox(activity);
            box.setText((String) app.getValue());
            // setChecked runs before the listener is attached, so rebuilding the list never calls
            // allow.
            box.setChecked(allowed);
            box.setOnCheckedChangeListener((v, checked) -> allow((String) app.getKey(), checked));
            apps.addView(box);
        }
    }

    /** Moves the package from requested_apps to allowed_apps, or back. */
    private void allow(String pkg, boolean allowed) {
        // The sets from getStringSet must not be modified, so both are copied. The lock keeps
        // another holder of LOCK from interleaving its own read-modify-write and losing this
        // change.
        synchronized (Preferences.LOCK) {
            Set<String> allowedApps = new LinkedHashSet<>(activity.prefs.getPrimaryPackages());
            Set<String> requestedApps = new LinkedHashSet<>(activity.prefs.getSecondaryPackages());
            (allowed ? requestedApps : allowedApps).remove(pkg);
            (allowed ? allowedApps : requestedApps).add(pkg);
            activity.prefs.sharedPreferences.edit().putStringSet("allowed_apps", allowedApps).putStringSet("requested_apps", requestedApps).apply();
        }
        MainActivity.refreshState(activity, null, 1);
    }

    private void signIn() {
        // The password is not trimmed, unlike the server and username, so spaces in it count.
        String url = server.getText().toString().trim(), user = username.getText().toString().trim(), secret = password.getText().toString();
        // Any empty field stops here with a message and no network request.
        if (url.isEmpty() || user.isEmpty() || secret.isEmpty()) {
            MainActivity.refreshState(activity, "Enter the server, username and password", 0);
            return;
        }
        UiState s = state();
        // A copy of the state with busy true and no message; bind disables Sign in while busy is
        // set, and the tests wait on this flag.
        activity.state.setValue(new UiState(s.signedIn(), s.server(), s.username(), s.followedOnly(), s.kotatsuInstalled(),
                s.allowedApps(), s.requestedApps(), true, null));
        new Thread(() -> {
            String outcome = "Signed in";
            try {
                String body = new JSONObject().put("username", user).put("password", secret).toString();
                // The client gets an empty token, so no Authorization header is sent; getString
                // throws JSONException when the answer has no token.
                String token = new JSONObject(new ApiClient(url, "").request("POST", "/api/v1/login", body)).getString("token");
                // Server, username and token are stored only after a token was read; every failure
                // path skips this write.
                activity.prefs.sharedPreferences.edit().putString("server", url).putString("username", user).putString("token", token).apply();
            } catch (HttpStatusException e) {
                // 401 means bad credentials; any other status shows the full message with code and
                // body.
                outcome = e.code == 401 ? "Wrong username or password" : e.getMessage();
            } catch (IOException | JSONException e) {
                outcome = "Sign-in failed: " + e.getMessage();
            }
            // outcome is reassigned in the catch blocks, so the lambda needs this final copy.
            String result = outcome;
            activity.runOnUiThread(() -> MainActivity.refreshState(activity, result, 0));
        }).start();
    }
}
