/*
 * Blocks the thread running call until the latch, which must be set beforehand, reaches zero, then
 * returns null.
 */
package ru.pelraro.arbiter;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

class AwaitLatchCallable implements Callable<Object> {
    CountDownLatch latch;

    @Override
    public Object call() throws Exception {
        latch.await();
        return null;
    }
}
