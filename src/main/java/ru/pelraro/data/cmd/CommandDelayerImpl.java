/*
 * Waits until delayMillis have passed since start, measured on the uptime clock.
 */
package ru.pelraro.data.cmd;

import android.os.SystemClock;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CommandDelayerImpl implements CommandDelayer {
    private final long delayMillis;
    private long startTime;
    private final CountDownLatch latch = new CountDownLatch(1);

    public CommandDelayerImpl(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public synchronized void start() {
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    public synchronized boolean await() {
        long delayTime = startTime + delayMillis;
        long currentTime = SystemClock.uptimeMillis();

        // E.g. with delay 500 and start at 1000, await at 1200 sleeps 300 ms and await at 1600
        // returns at once. Nothing counts the latch down, so only the timeout or an interrupt ends
        // the wait.
        if (currentTime < delayTime) {
            try {
                latch.await(delayTime - currentTime, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
                return false;
            }
        }
        return true;
    }
}
