/*
 * Base of requests that look up the mailbox address of an OAuth token: a subclass chooses the
 * params type P and returns a Result holding that address.
 */
package ru.pelraro.auth.request;

import android.content.Context;

/**
 * Asks an OAuth provider which mailbox its access token belongs to.
 */
public abstract class GetEmailRequest<P> extends SingleRequest<P, GetEmailRequest.Result> {

    public GetEmailRequest(Context context, P params) {
        super(context, params);
    }

    public static class Result {
        private final String email;

        public Result(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }
    }
}
