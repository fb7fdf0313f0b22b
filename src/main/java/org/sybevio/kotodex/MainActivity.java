/*
 * Hosts the app's single screen. On creation it applies edge-to-edge bar styling through an
 * implementation chosen by SDK level, creates the preferences object and installs composable
 * content. On every resume it rebuilds the UI state from preferences and the package manager. The
 * public state holder is set once in the constructor, and refreshState replaces its value
 * wholesale. prefs is assigned only in onCreate, so refreshState must not run before it; the
 * activity lifecycle calls onCreate before onResume.
 */
package org.sybevio.kotodex;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import unnamed.BarStyle;
import unnamed.BarStyleLambda;
import unnamed.ComposableContent;
import unnamed.ComposeHostView;
import unnamed.ConfigChangeView;
import unnamed.ContentDefaults;
import unnamed.EdgeToEdgeApi28;
import unnamed.EdgeToEdgeApi29;
import unnamed.EdgeToEdgeApi30;
import unnamed.EdgeToEdgeApi35;
import unnamed.EdgeToEdgeBase;
import unnamed.EdgeToEdgeRunnable;
import unnamed.EdgeToEdgeSupport;
import unnamed.EmptyMaps;
import unnamed.ListOps;
import unnamed.LifecycleOwnerLookup;
import unnamed.MainContent;
import unnamed.MapSizing;
import unnamed.NullChecks;
import unnamed.BaseActivity;
import unnamed.Preferences;
import unnamed.SavedStateOwnerLookup;
import unnamed.StateFactory;
import unnamed.StateHolder;
import unnamed.UiState;
import unnamed.ViewModelStoreOwnerLookup;

public final class MainActivity extends BaseActivity {
    public static final int STABILITY;
    public Preferences prefs;
    /**
     * Holds the current UiState; each refresh publishes a new instance instead of changing the old
     * one.
     */
    public final StateHolder state;

    static {
        STABILITY = 0;
    }

    public MainActivity() {
        EmptyMaps empty;
        // Starts with a placeholder state until the first resume fills it: flags false, texts
        // empty, both app maps empty and no message.
        state = StateFactory.create(new UiState(false, "", "", false, false, empty = EmptyMaps.INSTANCE, empty, false, null));
    }

    /**
     * Rebuilds the whole UiState and publishes it. It reads stored settings, checks whether a
     * fixed package is installed, and collects the labels of the primary and secondary package
     * sets.
     */
    public static void refreshState(MainActivity activity, String str, int flags) {
        // Bit 0 of flags means the message argument was omitted
        String message = (flags & 1) != 0 ? null : str;
        Preferences prefs = activity.prefs;
        // prefs is set only in onCreate, so calling this earlier ends in the
        // uninitialized-property error.
        if (prefs == null) {
            NullChecks.throwUninitialized("prefs");
            throw null;
        }
        boolean enabled = prefs.isEnabled();
        String server = prefs.sharedPreferences.getString("server", "");
        // Normalized to an empty string so UiState gets no null text; the username below gets the
        // same treatment.
        if (server == null) {
            server = "";
        }
        String storedUsername = prefs.sharedPreferences.getString("username", "");
        String username = storedUsername == null ? "" : storedUsername;
        boolean followedOnly = prefs.sharedPreferences.getBoolean("followed_only", false);
        // Presence is judged by a launch intent, so an installed package without a launcher
        // activity counts as absent.
        boolean kotatsuInstalled = activity.getPackageManager().getLaunchIntentForPackage("org.koitharu.kotatsu") != null;
        Set<String> primary = prefs.getPrimaryPackages();
        int capacity;
        // LinkedHashMap keeps the set's iteration order, so labels appear in the same order. The
        // initial capacity is clamped to at least 16.
        Map<String, String> allowedApps = new LinkedHashMap<>((capacity = MapSizing.capacityFor(ListOps.sizeOrDefault(primary, 10))) < 16 ? 16 : capacity);
        for (String pkg : primary) {
            allowedApps.put(pkg, activity.getAppLabel(pkg));
        }
        Set<String> secondary = prefs.getSecondaryPackages();
        int capacity2;
        Map<String, String> requestedApps = new LinkedHashMap<>((capacity2 = MapSizing.capacityFor(ListOps.sizeOrDefault(secondary, 10))) >= 16 ? capacity2 : 16);
        for (String pkg : secondary) {
            requestedApps.put(pkg, activity.getAppLabel(pkg));
        }
        UiState uiState = new UiState(enabled, server, username, followedOnly, kotatsuInstalled, allowedApps, requestedApps, false, message);
        activity.state.setValue(uiState);
    }

    /**
     * Falls back to the package name itself when lookup fails for any reason, such as the package
     * not being installed, so the package still gets an entry.
     */
    public final String getAppLabel(String pkg) {
        try {
            return getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(pkg, 0)).toString();
        } catch (Throwable th) {
            return pkg;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BarStyleLambda styleLambda = new BarStyleLambda((byte) 29);
        BarStyle statusBarStyle = new BarStyle(0, 0, styleLambda);
        int lightScrim = EdgeToEdgeSupport.LIGHT_SCRIM;
        int darkScrim = EdgeToEdgeSupport.DARK_SCRIM;
        BarStyleLambda styleLambda2 = new BarStyleLambda((byte) 29);
        BarStyle navigationBarStyle = new BarStyle(lightScrim, darkScrim, styleLambda2);
        View decorView = getWindow().getDecorView();
        // The implementation is picked once and cached in a static field, so later activity
        // instances reuse it. For example, on SDK 31 the API 30 variant is chosen.
        EdgeToEdgeBase impl = EdgeToEdgeSupport.impl;
        if (impl == null) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 35) {
                impl = new EdgeToEdgeApi35();
            } else if (sdk >= 30) {
                impl = new EdgeToEdgeApi30();
            } else if (sdk >= 29) {
                impl = new EdgeToEdgeApi29();
            } else if (sdk >= 28) {
                impl = new EdgeToEdgeApi28();
            } else {
                impl = new EdgeToEdgeBase();
            }
            EdgeToEdgeSupport.impl = impl;
        }
        // The applier runs once now and is also handed to the helper view added below. That view
        // is tagged with impl, so a repeated onCreate on the same decor view finds it and adds no
        // second one.
        EdgeToEdgeRunnable applier = new EdgeToEdgeRunnable(impl, statusBarStyle, navigationBarStyle, this, decorView);
        ViewGroup group = (ViewGroup) decorView;
        // Add the hidden helper view only if no child is already tagged with an implementation
        int i = 0;
        while (true) {
            if (i >= group.getChildCount()) {
                Context context = group.getContext();
                View view = new ConfigChangeView(applier, context);
                view.setTag(impl);
                view.setVisibility(View.GONE);
                view.setWillNotDraw(true);
                group.addView(view);
                break;
            }
            int next = i + 1;
            View child = group.getChildAt(i);
            if (child == null) {
                throw new IndexOutOfBoundsException();
            }
            if (child.getTag() instanceof EdgeToEdgeBase) {
                break;
            }
            i = next;
        }
        // Bar styles are applied before the window is configured and before any content is set.
        applier.run();
        Window window = getWindow();
        impl.configureWindow(window);
        // This must be assigned here, because onResume calls refreshState, which needs prefs.
        this.prefs = new Preferences(this, (byte) 0);
        MainContent mainContent = new MainContent(this, (byte) 0);
        ComposableContent content = new ComposableContent(49518184, true, mainContent);
        // When the content frame already holds a host view, only its content is replaced, and the
        // owner tagging and setContentView are skipped.
        View existing = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeHostView hostView = existing instanceof ComposeHostView ? (ComposeHostView) existing : null;
        if (hostView != null) {
            hostView.setParentCompositionContext(null);
            hostView.setContent(content);
            return;
        }
        ComposeHostView newHostView = new ComposeHostView(this);
        newHostView.setParentCompositionContext(null);
        newHostView.setContent(content);
        View decorView2 = getWindow().getDecorView();
        // Each owner tag is set only if no owner is found, so owners already reachable from the
        // decor view are kept.
        if (LifecycleOwnerLookup.find(decorView2) == null) {
            decorView2.setTag(R.id.view_tree_lifecycle_owner, this);
        }
        if (ViewModelStoreOwnerLookup.find(decorView2) == null) {
            decorView2.setTag(R.id.view_tree_view_model_store_owner, this);
        }
        if (SavedStateOwnerLookup.find(decorView2) == null) {
            decorView2.setTag(R.id.view_tree_saved_state_registry_owner, this);
        }
        setContentView(newHostView, ContentDefaults.LAYOUT_PARAMS);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes the state on every resume. Passing flags 3 sets bit 0, so the message in the
        // new state is null.
        refreshState(this, null, 3);
    }
}
