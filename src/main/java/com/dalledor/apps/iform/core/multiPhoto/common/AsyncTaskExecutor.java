package com.dalledor.apps.iform.core.multiPhoto.common;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for AsyncTask: onPreExecute on the main thread, doInBackground on a worker thread, then
 * onPostExecute, onCancelled (after cancel) or onError (when doInBackground throws) on the main thread.
 */
public abstract class AsyncTaskExecutor<T> {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AsyncTaskExecutor");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public void onPreExecute() {
    }

    public abstract Void doInBackground(T... params);

    public abstract void onPostExecute();

    public abstract void onCancelled();

    public abstract void onError(Exception ex);

    /** Call on the main thread; the parameter array has the parameter's own class, as subclasses' varargs expect. */
    @SuppressWarnings("unchecked")
    public void executeAsync(T param) {
        onPreExecute();
        T[] params = (T[]) Array.newInstance(param.getClass(), 1);
        params[0] = param;
        EXECUTOR.execute(() -> {
            try {
                doInBackground(params);
                mainHandler.post(() -> {
                    if (cancelled) onCancelled();
                    else onPostExecute();
                });
            } catch (Exception e) {
                mainHandler.post(() -> onError(e));
            } catch (Error e) {
                mainHandler.post(() -> onError(new Exception(e.getMessage(), e)));
            }
        });
    }

    /** The running doInBackground finishes; onCancelled then replaces onPostExecute. */
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
    }
}
