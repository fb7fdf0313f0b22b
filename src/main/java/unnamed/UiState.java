package unnamed;

import java.util.Map;

/** What the screen shows; the app maps go from package name to label. */
public record UiState(boolean signedIn, String server, String username, boolean followedOnly, boolean kotatsuInstalled,
                      Map<?, ?> allowedApps, Map<?, ?> requestedApps, boolean busy, String message) {
}
