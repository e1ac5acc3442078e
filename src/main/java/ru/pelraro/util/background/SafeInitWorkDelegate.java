/*
 * Runs work either at once or after data initialization, through three callbacks. immediate()
 * gives the result when no wait is needed, pending() gives the result to return while waiting, and
 * onReady() runs later when initialization reports success.
 */
package ru.pelraro.util.background;

import android.content.Context;

import ru.pelraro.arbiter.SuccessObserver;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class SafeInitWorkDelegate {

    private final boolean requiresInit;

    public SafeInitWorkDelegate(boolean requiresInit) {
        this.requiresInit = requiresInit;
    }

    public <R> R run(Context context, final WorkHandler<R> function) {
        if (!requiresInit) {
            return function.immediate();
        }
        CommonDataManager dataManager = CommonDataManager.getInstance(context);
        // When isInitializationFinished() is true, the work runs at once without waiting for
        // initialization.
        if (dataManager.isInitializationFinished()) {
            return function.immediate();
        } else {
            dataManager.observeInitialization(new SuccessObserver<Object>() {
                @Override
                public void onDone(Object result) {
                    function.onReady();
                }
            });
            // The observer is registered before pending() returns, so the caller gets its interim
            // result now and onReady() follows separately.
            return function.pending();
        }
    }

    public interface WorkHandler<R> {

        R pending();

        R immediate();

        void onReady();
    }
}
