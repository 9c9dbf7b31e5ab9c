/*
 * Base for the views that display a learning objective's content. The constructor calls initView,
 * so subclasses build their child views while the superclass constructor is still running, before
 * their own field initializers and constructor body. A subclass field with an initializer would
 * therefore overwrite whatever initView assigned to it. The four listeners are stored by plain
 * setters and fired by subclasses, and any of them may be null.
 */
package com.ralrelin.medicredits.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

/**
 * The content widget of a learning objective (text or video): it loads its content at a position,
 * starts and pauses, and tells its listeners when it is prepared, finished or failed, and when it
 * asks for another screen orientation (ActivityInfo's 0 = landscape, 1 = portrait).
 */
public abstract class ContentWidget extends FrameLayout {

    protected PreparedListener loadedListener;
    protected FinishedListener completionListener;
    protected ErrorListener errorListener;
    protected OrientationChangeListener fullscreenListener;

    public ContentWidget(Context context) {
        super(context);
        // Subclass fields are still at their defaults here, so initView must not rely on them.
        initView();
    }

    protected abstract void initView();

    /**
     * position is where to start within the content. getPosition reports the current one, which a
     * caller can pass back to a later load.
     */
    public abstract void load(String content, int position);

    public abstract void start();

    public abstract void pause();

    public abstract int getPosition();

    public abstract boolean isLoaded();

    /** Fullscreen is landscape. */
    protected boolean isFullscreen() {
        // Reads the configuration the system has applied, not the last orientation requested
        // through the listener.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setPreparedListener(PreparedListener listener) {
        loadedListener = listener;
    }

    public void setFinishedListener(FinishedListener listener) {
        completionListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setRequestOrientationChangeListener(OrientationChangeListener listener) {
        fullscreenListener = listener;
    }

    public interface PreparedListener {
        void onPrepared();
    }

    public interface FinishedListener {
        void onFinished();
    }

    public interface ErrorListener {
        /** @param cause the message's string resource */
        void onError(int cause);
    }

    public interface OrientationChangeListener {
        void onOrientationChange(int screenOrientation);
    }
}
