// Stand-in for net.cachapa.expandablelayout.ExpandableLayout (not served here): a FrameLayout that
// shows its children when expanded and collapses to nothing, without the library's animation.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Starts collapsed; toggle() expands or collapses it.
 */
public class ExpandableLayout extends FrameLayout {

    private boolean expanded;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always starts collapsed, because the library's el_expanded layout attribute is not read.
        setVisibility(GONE);
    }

    public void toggle() {
        expanded = !expanded;
        setVisibility(expanded ? VISIBLE : GONE);
    }

    public boolean isExpanded() {
        return expanded;
    }
}
