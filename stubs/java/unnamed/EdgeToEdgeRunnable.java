// Stand-in for androidx.activity's enableEdgeToEdge: sets the window up with both bar styles.
package unnamed;

import android.app.Activity;
import android.view.View;

public record EdgeToEdgeRunnable(EdgeToEdgeBase impl, BarStyle statusBarStyle, BarStyle navigationBarStyle, Activity activity, View view)
        implements Runnable {
    @Override
    public void run() {
        impl.setUp(statusBarStyle, navigationBarStyle, activity.getWindow(), view,
                statusBarStyle.detectDarkMode().apply(view.getResources()), navigationBarStyle.detectDarkMode().apply(view.getResources()));
    }
}
