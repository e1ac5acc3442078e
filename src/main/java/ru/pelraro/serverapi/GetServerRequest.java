/*
 * Adds nothing to ServerCommandBase: both constructors hand context, params and, optionally, a
 * host provider other than the default straight to it.
 */
package ru.pelraro.serverapi;

import android.content.Context;

import ru.pelraro.network.HostProvider;

/**
 * A mail server request sent with the GET method: all its parameters go into the query.
 */
public abstract class GetServerRequest<P extends ServerCommandBaseParams, T> extends ServerCommandBase<P, T> {

    public GetServerRequest(Context context, P params) {
        super(context, params);
    }

    public GetServerRequest(Context context, P params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }
}
