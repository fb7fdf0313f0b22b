// Stand-in for androidx.activity's SystemBarStyle: a bar's scrims and its dark-mode test.
package unnamed;

import android.content.res.Resources;
import java.util.function.Function;

public record BarStyle(int lightScrim, int darkScrim, Function<Resources, Boolean> detectDarkMode) {
}
