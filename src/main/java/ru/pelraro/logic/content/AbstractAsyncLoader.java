package ru.pelraro.logic.content;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Loader that caches the last result and redelivers it on restart instead of reloading.
 */
public abstract class AbstractAsyncLoader<D> extends AsyncTaskLoader<D> {

    private D result;

    public AbstractAsyncLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        // A result arriving after reset is released, yet still cached below.
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (data != null) {
                releaseResult(data);
            }
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }


    @Override
    protected void onStartLoading() {
        // Cached data is delivered without a new load; only an empty cache forces one.
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with the result
        // if needed.
        if (result != null) {
            releaseResult(result);
            result = null;
        }
    }

    /**
     * Hook for subclasses that own resources in a result; does nothing by default.
     */
    protected void releaseResult(D data) {

    }
}
