// Stand-in for androidx.activity's SystemBarStyle dark-mode test (kind 29): the configuration's night mode.
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;
import java.util.function.Function;

public final class BarStyleLambda implements Function<Resources, Boolean> {
    public BarStyleLambda(byte kind) {
    }

    @Override
    public Boolean apply(Resources resources) {
        return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
