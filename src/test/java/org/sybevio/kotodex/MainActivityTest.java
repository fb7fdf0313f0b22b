/*
 * Tests the settings screen end to end. Each test opens MainActivity in Robolectric and acts on it
 * by text through Harness. It then checks the printed screen, the stored preferences and what
 * MangaProvider answers afterwards.
 */
package org.sybevio.kotodex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class MainActivityTest extends Harness {
    private static final String READER = "com.example.reader";

    @Test
    public void openingShowsTheStoredState() {
        prefs().edit().putString("server", "https://manga.home").putString("username", USER).putString("token", "t")
                .putBoolean("followed_only", true).putStringSet("allowed_apps", Set.of("org.sybevio.kotodex"))
                .putStringSet("requested_apps", Set.of(READER)).commit();
        // The lines in order: status; server and username fields filled from preferences; the
        // empty password, which adds no line; the button in caps; the switch; the missing-Kotatsu
        // note; the heading; then the allowed package labelled Kotodex and the requested one shown
        // by its package name.
        assertEquals("Signed in as reader on https://manga.home\nhttps://manga.home\nreader\nSIGN IN\n[x] Followed manga only\n"
                + "Kotatsu is not installed\nApps that may browse your server:\n[x] Kotodex\n[ ] com.example.reader\n", screen(open()));
    }

    @Test
    public void signingInStoresTheSessionForTheProvider() throws Exception {
        MainActivity activity = open();
        signInOnScreen(activity, serverUrl(), USER, PASSWORD);
        // Checked right after the click, before settle applies the login result, while busy keeps
        // the button disabled.
        assertFalse(find(activity, "Sign in").isEnabled());
        settle(activity);
        assertTrue(screen(activity), screen(activity).startsWith("Signed in as reader on " + serverUrl() + "\n"));
        // The provider now uses the stored session; the test server lists three manga.
        assertEquals(3, query(KOTATSU, "manga", null).size());
    }

    @Test
    public void failedSignInsSayWhy() throws Exception {
        MainActivity activity = open();
        signInOnScreen(activity, serverUrl(), USER, "");
        // The empty password is caught before any request, so no settle is needed.
        assertTrue(screen(activity).endsWith("\nEnter the server, username and password\n"));
        signInOnScreen(activity, serverUrl(), USER, "guess");
        settle(activity);
        // "Wrong username or password" comes only from a 401 answer.
        assertTrue(screen(activity).endsWith("\nWrong username or password\n"));
        signInOnScreen(activity, unreachableUrl(), USER, PASSWORD);
        settle(activity);
        assertTrue(screen(activity), screen(activity).contains("\nSign-in failed: "));
        // None of the three failures stored a token.
        assertFalse(prefs().contains("token"));
    }

    @Test
    public void followedOnlyNarrowsTheProviderList() throws Exception {
        signIn();
        // The click toggles the switch, and its listener writes followed_only; the list then
        // narrows from three manga to one.
        find(open(), "Followed manga only").performClick();
        assertTrue(prefs().getBoolean("followed_only", false));
        assertEquals(1, query(KOTATSU, "manga", null).size());
    }

    @Test
    public void allowingAnAppLetsItIntoTheProvider() {
        assertEquals("Open the Kotodex app and allow " + READER,
                assertThrows(SecurityException.class, () -> query(READER, "capabilities", null)).getMessage());
        MainActivity activity = open();
        // find matches the checkbox by its text, here the package name.
        find(activity, READER).performClick();
        assertTrue(screen(activity).endsWith("\n[x] " + READER + "\n"));
        assertEquals(Set.of(READER), prefs().getStringSet("allowed_apps", null));
        assertEquals(Set.of(), prefs().getStringSet("requested_apps", null));
        assertEquals(1, query(READER, "capabilities", null).size());
        // Unchecking moves the app back to requested_apps, and the provider refuses it again.
        find(activity, READER).performClick();
        assertEquals(Set.of(READER), prefs().getStringSet("requested_apps", null));
        assertThrows(SecurityException.class, () -> query(READER, "capabilities", null));
    }

    @Test
    public void openKotatsuStartsIt() {
        ComponentName kotatsu = new ComponentName(KOTATSU, KOTATSU + ".Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER activity lets getLaunchIntentForPackage resolve Kotatsu; find would
        // throw if the Open Kotatsu button were not shown.
        packages.addActivityIfNotPresent(kotatsu);
        packages.addIntentFilterForActivity(kotatsu, launcher);
        MainActivity activity = open();
        find(activity, "Open Kotatsu").performClick();
        assertEquals(kotatsu, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
