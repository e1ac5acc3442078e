/*
 * Base for network commands that carry a session and authorization. It extends connection
 * preparation and platform query building, so each subclass adds its own auth setup and auth query
 * parameters after the base steps. It turns session errors thrown while a request runs into
 * command statuses. Subclasses supply the AuthCommandCreator and the auth additions, and usually
 * the no-auth info. BadSessionException carries the NoAuthInfo that becomes the BAD_SESSION
 * status, while its subclass BadSignTokenException is mapped to NO_AUTH instead.
 */
package ru.pelraro.network;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.IOException;

import ru.pelraro.network.service.NetworkService;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AuthorizedNetworkCommand")
/**
 * Базовый класс для всех команд, в которых в параметрах передается сессия
 */
public abstract class NetworkCommandWithSession<P, T> extends NetworkCommand<P, T> implements CommandWithAuthorization {

    /**
     * Taken per instance from this; used here only for the two warnings in
     * executeRequestWithCheck.
     */
    private final Log log = Log.getLog(this);

    /**
     * Stays null until setSession is called; this class reads it only through getSession.
     */
    private String mSession;

    /**
     * Filled lazily by getAuthCommandCreator; being protected, a subclass may also assign it
     * directly and skip the factory.
     */
    protected AuthCommandCreator authCommandCreator;

    public NetworkCommandWithSession(Context context, P params) {
        super(context, params);
    }

    public NetworkCommandWithSession(Context context, P params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    public AuthCommandCreator getAuthCommandCreator() {
        // Created on first access and reused afterwards, so createAuthCommandCreator must not
        // return null.
        if (authCommandCreator == null) {
            authCommandCreator = createAuthCommandCreator();
        }
        return authCommandCreator;
    }

    @NonNull
    protected abstract AuthCommandCreator createAuthCommandCreator();

    @Override
    protected ExecutionResult executeRequestWithCheck(ExecutionResult result, int attemptCounter) {
        // Catch order matters: BadSignTokenException extends BadSessionException, so it has to be
        // caught first to give NO_AUTH rather than BAD_SESSION.
        try {
            return super.executeRequestWithCheck(result, attemptCounter);
        } catch (BadSignTokenException e) {
            log.w("Invalid security token", e);
            // Takes the NoAuthInfo from this command, not from the exception; the default
            // getNoAuthInfo throws UnsupportedOperationException, so a subclass that can see a bad
            // token must override it.
            result.setStatus(new NetworkCommandStatus.NO_AUTH(getNoAuthInfo()));
        } catch (BadSessionException e) {
            log.w("No session specified in the context of request", e);
            // Uses the NoAuthInfo carried by the exception itself.
            result.setStatus(new NetworkCommandStatus.BAD_SESSION(e.getNoAuthInfo()));
        }
        // Reached only after a caught session error; the same result object comes back with its
        // status replaced.
        return result;
    }

    @Override
    protected void onPrepareConnection(NetworkService service) throws BadSessionException, IOException {
        // Base preparation runs before the subclass auth step, and its checked exceptions pass
        // straight through.
        super.onPrepareConnection(service);
        prepareAuthConnection(service);
    }

    protected abstract void prepareAuthConnection(NetworkService service);

    @Override
    public NoAuthInfo getNoAuthInfo() {
        throw new UnsupportedOperationException("Cmd hasn't auth api implementation");
    }

    @Override
    protected void onPreparePlatformParams(Uri.Builder builder) {
        super.onPreparePlatformParams(builder);
        // Auth query parameters are appended after the platform ones, so they follow them in the
        // query string.
        appendAuthQueryParams(builder);
    }

    protected abstract void appendAuthQueryParams(Uri.Builder builder);

    public String getSession() {
        return mSession;
    }

    public void setSession(String session) {
        mSession = session;
    }

    /**
     * Unchecked, so it can leave code that declares no exceptions and still reach the catch in
     * executeRequestWithCheck; every constructor requires the NoAuthInfo that later fills the
     * BAD_SESSION status.
     */
    public static class BadSessionException extends RuntimeException {
        private static final long serialVersionUID = -3035311927929667680L;

        @NonNull
        private NoAuthInfo mNoAuthInfo;

        public BadSessionException(@NonNull NoAuthInfo noAuthInfo) {
            setNoAuthInfo(noAuthInfo);
        }

        public BadSessionException(Throwable throwable, @NonNull NoAuthInfo noAuthInfo) {
            super(throwable);
            setNoAuthInfo(noAuthInfo);
        }

        public BadSessionException(String detailMessage, @NonNull NoAuthInfo noAuthInfo) {
            super(detailMessage);
            setNoAuthInfo(noAuthInfo);
        }

        public BadSessionException(String detailMessage, Throwable throwable, @NonNull NoAuthInfo noAuthInfo) {
            super(detailMessage, throwable);
            setNoAuthInfo(noAuthInfo);
        }

        private void setNoAuthInfo(NoAuthInfo noAuthInfo) {
            mNoAuthInfo = noAuthInfo;
        }

        @NonNull
        public NoAuthInfo getNoAuthInfo() {
            return mNoAuthInfo;
        }
    }

    /**
     * Исключение, генерирует в ответ на ошибку подписи токена
     */
    public static final class BadSignTokenException extends BadSessionException {

        private static final long serialVersionUID = 6050969192085384354L;

        public BadSignTokenException(@NonNull NoAuthInfo noAuthInfo) {
            super(noAuthInfo);
        }

        public BadSignTokenException(Throwable throwable, @NonNull NoAuthInfo noAuthInfo) {
            super(throwable, noAuthInfo);
        }

        public BadSignTokenException(String detailMessage, @NonNull NoAuthInfo noAuthInfo) {
            super(detailMessage, noAuthInfo);
        }

        public BadSignTokenException(String detailMessage, Throwable throwable, @NonNull NoAuthInfo noAuthInfo) {
            super(detailMessage, throwable, noAuthInfo);
        }

    }
}
