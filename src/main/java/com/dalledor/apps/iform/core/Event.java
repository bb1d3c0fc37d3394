package com.dalledor.apps.iform.core;

/**
 * LiveData content that is handed out only once.
 */
public class Event<T> {
    private final T mContent;
    private boolean mHasBeenHandled;

    public Event(T content) {
        mContent = content;
    }

    /** The content on the first call, null on every later one. */
    public T getContentIfNotHandled() {
        if (mHasBeenHandled)
            return null;
        mHasBeenHandled = true;
        return mContent;
    }
}
