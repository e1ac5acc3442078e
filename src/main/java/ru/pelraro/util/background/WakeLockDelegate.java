/*
 * Supplies wake locks for background work. It returns a real partial wake lock when enabled and a
 * PowerManager is available, and a no-op lock otherwise, so callers always get a non-null lock to
 * acquire and release.
 */
package ru.pelraro.util.background;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.NonNull;

public class WakeLockDelegate {

    private final boolean enabled;

    private final String tag;

    public WakeLockDelegate(boolean enabled, String logTag) {
        this.enabled = enabled;
        // The tag is the given name plus a suffix, so a name of Sync gives Sync_wake_lock_tag.
        this.tag = logTag + "_wake_lock_tag";
    }

    @NonNull
    public WakeLock newWakeLock(Context context) {
        if (enabled) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        tag);
                return new RealWakeLock(wakeLock);
            }
        }
        return new StubWakeLock();
    }

    public static class RealWakeLock implements WakeLock {

        public final PowerManager.WakeLock wakeLock;

        public RealWakeLock(PowerManager.WakeLock wakeLock) {
            this.wakeLock = wakeLock;
        }

        @SuppressLint("WakelockTimeout")
        @Override
        public void acquire() {
            synchronized (wakeLock) {
                // Acquired without a timeout, so the lock stays held until release() or
                // finalization.
                wakeLock.acquire();
            }
        }

        @Override
        public void release() {
            releaseIfHeld();
        }

        @Override
        protected void finalize() throws Throwable {
            // A lock that is garbage collected while still held is released here.
            releaseIfHeld();
            super.finalize();
        }

        /**
         * Checking isHeld first makes extra release calls harmless, and synchronizing on the lock
         * keeps the check and release from interleaving with an acquire.
         */
        private void releaseIfHeld() {
            synchronized (wakeLock) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    public static class StubWakeLock implements WakeLock {

        @Override
        public void acquire() {
        }

        @Override
        public void release() {
        }
    }

    public interface WakeLock {
        void acquire();

        void release();
    }
}
