/*
 * Renders HTML into a single TextView created in initView. load sets the text and then posts the
 * readiness step to the view's message queue, so isLoaded becomes true and the prepared listener
 * fires on a later turn of the UI thread. start, pause and getPosition have no effect on the text.
 */
package com.ralrelin.medicredits.ui.widget;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.widget.TextView;

import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.ui.ThemeHelper;

/**
 * A text objective's HTML as styled text, in the font size of the screen's FontStyle (font_medium).
 * It is prepared once the text is shown. Text has no playback and no position of its own: the
 * screen scrolls it.
 */
public class TextContentWidget extends ContentWidget {

    private TextView textView;
    private boolean loaded;

    public TextContentWidget(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        textView = new TextView(getContext());
        // The attribute's integer is used directly as a size in sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ThemeHelper.resolveAttribute(getContext(), R.attr.font_medium));
        addView(textView);
    }

    @Override
    public void load(String html, int position) {
        textView.setText(Html.fromHtml(html));
        // Posted rather than called directly, so onPrepared runs after the caller of load has
        // returned.
        post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (loadedListener != null) {
                    loadedListener.onPrepared();
                }
            }
        });
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public int getPosition() {
        // Always 0, whatever position load received.
        return 0;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
