// Stand-in for androidx.activity's edge-to-edge helper view: sets the bars up again on a configuration change.
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

public final class ConfigChangeView extends View {
    private final Runnable applier;

    public ConfigChangeView(Runnable applier, Context context) {
        super(context);
        this.applier = applier;
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        applier.run();
    }
}
