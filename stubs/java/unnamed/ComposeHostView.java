// Stand-in for Compose's ComposeView: a FrameLayout that the content fills with plain views.
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public final class ComposeHostView extends FrameLayout {
    public ComposeHostView(Context context) {
        super(context);
    }

    public void setParentCompositionContext(Object parent) {
    }

    public void setContent(ComposableContent content) {
        removeAllViews();
        content.content().accept(this);
    }
}
