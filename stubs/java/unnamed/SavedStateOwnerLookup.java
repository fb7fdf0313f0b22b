// Stand-in for androidx.savedstate's ViewTreeSavedStateRegistryOwner.get.
package unnamed;

import android.view.View;
import org.sybevio.kotodex.R;

public final class SavedStateOwnerLookup {
    public static Object find(View view) {
        // Skips parents, unlike androidx.
        return view.getTag(R.id.view_tree_saved_state_registry_owner);
    }
}
