// Stand-in for androidx.lifecycle's ViewTreeLifecycleOwner.get.
package unnamed;

import android.view.View;
import org.sybevio.kotodex.R;

public final class LifecycleOwnerLookup {
    public static Object find(View view) {
        // Skips parents, unlike androidx.
        return view.getTag(R.id.view_tree_lifecycle_owner);
    }
}
