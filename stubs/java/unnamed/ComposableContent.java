// Stand-in for Compose's ComposableLambda: content that fills a host view.
package unnamed;

import android.view.ViewGroup;
import java.util.function.Consumer;

public record ComposableContent(int key, boolean tracked, Consumer<ViewGroup> content) {
}
