/*
 * Runs AccountManager operations on a thread pool. Each operation runs inside a Callable that
 * holds one side of a shared read-write lock for the whole request. Removals take the write lock
 * with a 5000 ms limit, and they stay in a queue until they finish. Adds and token and credential
 * calls take the read lock with no limit. An add first waits out the queued removals and deletes
 * stale accounts of its type. Callers get an AccountManagerFuture adapter over the pool task, and
 * the adapter turns the task's failures into AccountManager exceptions.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SynchronizedAccountManagerWrapper")
public class SynchronizedAccountManagerWrapper extends CachingAccountManagerWrapper {
    private static final Log LOG = Log.getLog(SynchronizedAccountManagerWrapper.class);

    /**
     * A cached pool gives each submitted call an idle or new thread, so a call blocked on the lock
     * never keeps another call from starting.
     */
    private Executor executor = Executors.newCachedThreadPool(new NameThreadFactory());
    /**
     * Held only while an add scans and deletes old accounts, so adds running together under the
     * read lock do not delete at the same time.
     */
    private final Object lock2 = new Object();
    /**
     * Holds removals that have not yet finished. removeAccount offers each one, RemoveFuture.done
     * takes it out, and an add drains the queue before deleting.
     */
    private Queue<FutureTask<?>> pendingFutures = new ConcurrentLinkedQueue<>();
    /**
     * The write side serves removals and the read side serves adds and token calls. A removal
     * therefore waits for running reads and holds back new ones until it ends.
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();

    public SynchronizedAccountManagerWrapper(Context context) {
        super(context);
    }

    @Deprecated
    @Override
    public AccountManagerFuture<Boolean> removeAccount(final Account account, final AccountManagerCallback<Boolean> callback, final Handler handler) {
        LOG.i("Removing " + "account " + account);
        clearCache();
        RemoveFuture<Boolean> future = new RemoveFuture<Boolean>(new SynchronizedAccountManagerWrapper$2(this, account, account, callback, handler));

        // Queued before submission, so an add that starts before this task runs still waits for
        // it.
        pendingFutures.offer(future);
        return submitTask(future);
    }

    @Override
    public AccountManagerFuture<Bundle> addAccount(final String accountType, final String authTokenType, final String[] requiredFeatures, final Bundle options, final Activity activity, final AccountManagerCallback<Bundle> callback, final Handler handler) {
        LOG.i("Adding " + "account " + "type:" + accountType + ", authTokenType:" + authTokenType);
        return submitCallable(new AddLockingCall(accountType, authTokenType, requiredFeatures, options, activity, callback, handler));
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthTokenFromActivity(final Account account, final String authTokenType, final Bundle options, final Activity activity, final AccountManagerCallback<Bundle> callback, final Handler handler) {
        return submitCallable(new LockingCall<Bundle>(0, rwLock.readLock()) {
            @NonNull
            @Override
            AccountManagerFuture<Bundle> createFuture() {
                return getAccountManager().updateCredentials(account, authTokenType, options, activity, callback, handler);
            }
        });
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthTokenNotifying(final Account account, final String authTokenType, final Bundle options, final boolean notifyAuthFailure, final AccountManagerCallback<Bundle> callback, final Handler handler) {
        return submitCallable(new LockingCall<Bundle>(0, rwLock.readLock()) {
            @NonNull
            @Override
            AccountManagerFuture<Bundle> createFuture() {
                return getAccountManager().getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
            }
        });
    }

    @NonNull
    private <B> AccountManagerFuture<B> submitCallable(Callable<B> callable) {
        return submitTask(new FutureTask<>(callable));
    }
    

    /**
     * Base for calls that keep a lock for the whole AccountManager request. call() locks, gets the
     * future from the subclass, blocks on the result and unlocks in finally, whether the call
     * succeeds or throws.
     */
    abstract static class LockingCall<B> implements Callable<B> {
        private final int timeoutMillis;

        @NonNull
        private final Lock lock;

        protected LockingCall(int timeoutMillis, @NonNull Lock lock) {
            this.timeoutMillis = timeoutMillis;
            this.lock = lock;
        }

        @Override
        public B call() throws Exception {
            AccountManagerFuture<B> future = null;
            try {
                lock.lock();
                future = createFuture();
                // a timeout of 0 waits without limit
                if (timeoutMillis == 0) {
                    return future.getResult();
                }
                return future.getResult(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (OperationCanceledException e) {
                e.printStackTrace();
                if (future != null) {
                    future.cancel(true);
                }
                onCanceled();
                throw e;
            } catch (IOException| AuthenticatorException e) { //нет инета/внутренняя ошибка
                e.printStackTrace();
                throw e;
            } finally {
                lock.unlock();
            }
        }

        /**
         * A hook that does nothing by default. It runs after the request is cancelled and before
         * the exception is rethrown.
         */
        void onCanceled() {
        }

        @NonNull
        abstract AccountManagerFuture<B> createFuture();
    }


    /**
     * An add that first clears old accounts of the same type and then runs the normal locked add.
     * It extends the raw LockingCall, so call() returns Object and runAdd casts the result.
     */
    private class AddLockingCall extends LockingCall {
        private final String accountType;
        private final String authTokenType;
        private final String[] requiredFeatures;
        private final Bundle options;
        private final Activity activity;
        private final android.accounts.AccountManagerCallback<Bundle> callback;
        private final Handler handler;

        @Override
        public Object call() throws Exception {
            return runAdd();
        }

        public AddLockingCall(String accountType, String authTokenType, String[] requiredFeatures, Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            super(0, rwLock.readLock());
            this.accountType = accountType;
            this.authTokenType = authTokenType;
            this.requiredFeatures = requiredFeatures;
            this.options = options;
            this.activity = activity;
            this.callback = callback;
            this.handler = handler;
        }

        /**
         * Deletion runs before super.call() takes the read lock. Queued removals need the write
         * lock, so waiting for them while holding the read lock would stall each one until its 6
         * second wait expired.
         */
        public Bundle runAdd() throws Exception {
            LOG.v("wait delete");
            deleteExistingAccounts(accountType);
            LOG.v("start add");
            return (Bundle) super.call();
        }

        @NonNull
        @Override
        AccountManagerFuture<Bundle> createFuture() {
            return getAccountManager().addAccount(accountType, authTokenType, requiredFeatures, options, activity, callback, handler);
        }

        /**
         * Uses AccountManager directly instead of this wrapper's removeAccount. These deletions
         * therefore take no rwLock and are not queued.
         */
        protected void deleteExistingAccounts(String accountType) {
            waitForPendingFutures();
            synchronized (lock2) {
                LOG.v("delete old shit");
                for (Account account : getAccountManager().getAccountsByType(accountType)) {
                    if (Authenticator.shouldRemoveAccount(SynchronizedAccountManagerWrapper.this, account)) {
                        removeAccountSilently(account);
                    }
                }
            }
        }

        /**
         * Polls until the queue is empty, so removals added meanwhile are waited for too. Each
         * removal gets 6 seconds; one that fails, times out or is interrupted is cancelled, and
         * the loop moves on.
         */
        private void waitForPendingFutures() {
            while (true) {
                FutureTask future = pendingFutures.poll();
                if (future == null) {
                    return;
                }
                try {
                    LOG.v("wait delete 1");
                    future.get(6, TimeUnit.SECONDS);
                } catch (InterruptedException| ExecutionException | TimeoutException e) {
                    e.printStackTrace();
                    future.cancel(true);
                }
            }
        }

        private void removeAccountSilently(Account account) {
            // Sets the same marker that RemoveLockingCall sets, then removes the account without a
            // callback.
            getAccountManager().setUserData(account, "mark_to_remove", "remove_it");
            AccountManagerFuture<Boolean> future = getAccountManager().removeAccount(account, null, handler);
            try {
                // Waits up to 6 seconds. Any failure is only logged, so the add still goes ahead.
                future.getResult(6, TimeUnit.SECONDS);
            } catch (OperationCanceledException e) {
                e.printStackTrace();
                future.cancel(true);
            } catch (IOException | AuthenticatorException e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    private <B> AccountManagerFuture<B> submitTask(FutureTask<B> task) {
        AccountManagerFuture<B> future = new BundleAccountManagerFuture<>(task);
        executor.execute(task);
        return future;
    }

    /**
     * Base for removals, with a 5000 ms limit and the write lock. It is non-static because it
     * reads rwLock and the account manager of the outer wrapper.
     */
    abstract class RemoveLockingCall<B> extends LockingCall<B> {
        private final Account account;

        public RemoveLockingCall(Account account) {
            super(5000, rwLock.writeLock());
            this.account = account;
        }

        @TargetApi(22)
        @NonNull
        @Override
        AccountManagerFuture<B> createFuture() {
            LOG.v("start remove");
            // This runs inside call() after the write lock is taken. The marker is therefore set
            // only while no read-locked call runs, and always before the removal request.
            getAccountManager().setUserData(account, "mark_to_remove", "remove_it");
            return createRemoveFuture();
        }

        @Override
        void onCanceled() {
            super.onCanceled();
            Authenticator.onRemoveCanceled(getAccountManager(), account);
        }

        @NonNull
        abstract AccountManagerFuture<B> createRemoveFuture();
    }

    private static class BundleAccountManagerFuture<B> implements  AccountManagerFuture<B> {
        private final FutureTask<B> task;

        public BundleAccountManagerFuture(FutureTask<B> task) {
            this.task = task;
        }

        @Override
        public boolean cancel(boolean interruptIfRunning) {
            return task.cancel(interruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return task.isCancelled();
        }

        @Override
        public boolean isDone() {
            return task.isDone();
        }

        @Override
        public B getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                return task.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
                throw new AuthenticatorException(e.getCause());
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new AuthenticatorException(e);
            }
        }

        @Override
        public B getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                return task.get(timeout, unit);
            } catch (ExecutionException e) {
                e.printStackTrace();
                throw new AuthenticatorException(e.getCause());
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new AuthenticatorException(e);
            } catch (TimeoutException e) {
                e.printStackTrace();
                throw new OperationCanceledException(e);
            }
        }
    }

    private static class NameThreadFactory implements ThreadFactory {
        private int threadNumber;

        @Override
        public synchronized Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "AccountManagerWrapper thread#" + threadNumber++);
        }
    }

    private class RemoveFuture<B> extends FutureTask<B> {
        public RemoveFuture(Callable<B> callable) {
            super(callable);
        }

        @Override
        protected void done() {
            super.done();
            pendingFutures.remove(this);
        }
    }
}
