/*
 * Wraps registering and unregistering a broadcast receiver on a Context as Request objects that
 * act only when execute is called. Unlike BaseRequestImpl, these requests need no error handler:
 * onError and onErrorReturn ignore their argument. Any RuntimeException is printed and turned into
 * a null result.
 */
package ru.pelraro.utils.safeutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ContextUtil {

    public static RequestInitiator createRequestInitiator(final Context context) {
        return new RequestInitiatorImpl(context);
    }

    /**
     * input is fixed at construction and handed to executeWith on every call of execute.
     */
    private abstract static class RequestImpl<T, V> implements Request<T> {

        private final V input;

        public RequestImpl(V input) {
            this.input = input;
        }

        protected abstract T executeWith(V params);


        @Override
        public T execute() {
            try {
                return executeWith(input);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public Request<T> onError(final Handler<Throwable, T> exceptionHandler) {
            return this;
        }

        @Override
        public Request<T> onErrorReturn(final T returnValue) {
            return this;
        }
    }

    private static class RequestInitiatorImpl implements RequestInitiator {

        /**
         * Captured once and shared by every request this initiator builds.
         */
        private final Context context;

        public RequestInitiatorImpl(Context context) {
            this.context = context;
        }

        protected Context getContext() {
            return context;
        }

        /**
         * Returns the sticky Intent that Context.registerReceiver gives back for the filter, or
         * null when there is none or the call failed.
         */
        @Override
        public Request<Intent> registerReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
            return new RequestImpl<Intent, Context>(getContext()) {
                @Override
                protected Intent executeWith(final Context params) {
                    return doRegister(params);
                }

                protected Intent doRegister(final Context context) {
                    return context.registerReceiver(receiver, filter);
                }
            };
        }

        /**
         * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
         * registered; here that gives null, the same result as success.
         */
        @Override
        public Request<Void> unregisterReceiver(final BroadcastReceiver receiver) {
            return new RequestImpl<Void, Context>(getContext()) {
                @Override
                protected Void executeWith(final Context params) {
                    return doUnregister(params);
                }

                protected Void doUnregister(final Context context) {
                    context.unregisterReceiver(receiver);
                    return null;
                }
            };
        }
    }

    public interface RequestInitiator {
        Request<Intent> registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

        Request<Void> unregisterReceiver(BroadcastReceiver receiver);
    }



}
