/*
 * Base for intent services that may wait for data initialization before taking an intent and may
 * hold a partial wake lock while handling it. When nothing needs to wait, onStartCommand queues
 * the intent on the IntentService worker at once. While initialization is pending, it returns
 * START_NOT_STICKY and queues the intent once initialization finishes. The subclass handles each
 * intent on the worker thread; afterwards the wake lock is released and any listener registered
 * through the binder is notified.
 */
package ru.pelraro.util.background;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public abstract class BackgroundService extends IntentService {

    private final BackgroundServiceBinder binder = new BackgroundServiceBinder(this);
    private final SafeInitWorkDelegate safeInit;
    private final WakeLockDelegate wakeLock;

    public BackgroundService(String name, boolean useWakeLock, boolean useSafeInit) {
        super(name);
        safeInit = new SafeInitWorkDelegate(useSafeInit);
        wakeLock = new WakeLockDelegate(useWakeLock, name);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        WakeLockDelegate.WakeLock wakeLock = this.wakeLock.newWakeLock(this);
        try {
            wakeLock.acquire();
            if (intent != null) {
                processIntent(intent);
            }
        } finally {
            // Both steps sit in finally, so a throwing processIntent still frees the lock and
            // completes the listener; a null intent skips only the processing step.
            wakeLock.release();
            binder.complete(intent);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        return safeInit.run(this, new SafeInitWorkDelegate.WorkHandler<Integer>() {
            @Override
            public void onReady() {
                BackgroundService.super.onStartCommand(intent, flags, startId);
            }

            @Override
            public Integer pending() {
                return pendingResult();
            }

            @Override
            public Integer immediate() {
                return startSuper();
            }

            Integer startSuper() {
                return BackgroundService.super.onStartCommand(intent, flags, startId);
            }

            Integer pendingResult() {
                return START_NOT_STICKY;
            }
        });
    }

    protected abstract void processIntent(Intent intent);
}
