package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Set;

/** The settings that the screen and the provider share. */
public final class Preferences {
    /** Held while the app lists are read and written back. */
    public static final Object LOCK = new Object();
    public final SharedPreferences sharedPreferences;

    public Preferences(Context context, byte marker) {
        sharedPreferences = context.getSharedPreferences("kotodex", Context.MODE_PRIVATE);
    }

    /** Signed in means a token is stored. */
    public boolean isEnabled() {
        String token = sharedPreferences.getString("token", "");
        return token != null && !token.isEmpty();
    }

    public Set<String> getPrimaryPackages() {
        return sharedPreferences.getStringSet("allowed_apps", Collections.emptySet());
    }

    public Set<String> getSecondaryPackages() {
        return sharedPreferences.getStringSet("requested_apps", Collections.emptySet());
    }
}
