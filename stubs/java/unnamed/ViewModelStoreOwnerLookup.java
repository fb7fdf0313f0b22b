// Stand-in for androidx.lifecycle's ViewTreeViewModelStoreOwner.get.
package unnamed;

import android.view.View;
import org.sybevio.kotodex.R;

public final class ViewModelStoreOwnerLookup {
    public static Object find(View view) {
        // Skips parents, unlike androidx.
        return view.getTag(R.id.view_tree_view_model_store_owner);
    }
}
