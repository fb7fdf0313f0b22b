// Stand-in for androidx.activity's EdgeToEdgeImpl: bar colours from the styles, content behind the bars.
package unnamed;

import android.view.View;
import android.view.Window;

public class EdgeToEdgeBase {
    /**
     * Unlike androidx, which from API 29 disables status bar contrast enforcement, this stub
     * leaves it.
     */
    public void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view, boolean statusBarDark, boolean navigationBarDark) {
        window.setStatusBarColor(statusBarDark ? statusBarStyle.darkScrim() : statusBarStyle.lightScrim());
        window.setNavigationBarColor(navigationBarDark ? navigationBarStyle.darkScrim() : navigationBarStyle.lightScrim());
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (!statusBarDark) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (!navigationBarDark) flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        view.setSystemUiVisibility(flags);
    }

    public void configureWindow(Window window) {
    }
}
