/*
 * A FrameLayout that sets a background colour and adds a centred ProgressBar in its constructor,
 * with no other logic.
 */
package com.ralrelin.medicredits.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Loading overlay: a translucent layer with a progress wheel in its centre, laid over a screen
 * while it waits for the server. Screens show and hide it with setVisibility.
 */
public class LoadingView extends FrameLayout {

    /**
     * Only the two-argument constructor exists, the one used when the view is inflated from layout
     * XML.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xCCFFFFFF);
        addView(new ProgressBar(context),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
