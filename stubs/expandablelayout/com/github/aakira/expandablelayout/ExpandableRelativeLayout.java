// Stand-in for aakira's expandablelayout (a layout library that can't be had here): a RelativeLayout
// that can be folded away and shown again. Folded means GONE, so it takes no room; it starts as the
// layout file declares it.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

    public ExpandableRelativeLayout(Context context) {
        super(context);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Folds the layout when it is shown, shows it when it is folded. */
    public void toggle() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        } else {
            expand();
        }
    }

    /** Shows the layout and its content. */
    public void expand() {
        setVisibility(View.VISIBLE);
    }
}
