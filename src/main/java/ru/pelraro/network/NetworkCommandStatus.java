/*
 * Groups the network-specific CommandStatus subclasses as static nested classes. Each one passes
 * an optional payload to CommandStatus's constructor, and some offer a typed getter for it. The
 * ones about authorization carry a NoAuthInfo, and the rest carry whatever data the failing
 * request supplies.
 */
package ru.pelraro.network;

import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Statuses of network requests besides the common ones of CommandStatus. None of them is an OK or
 * an ERROR, so code that only knows the common statuses does not mistake them for those.
 */
public class NetworkCommandStatus {

    /**
     * No instances: the class only serves as a namespace for its nested statuses.
     */
    private NetworkCommandStatus() {
    }

    /**
     * The server refused the session or token of the account; the data tells which account and
     * how to authorize it again.
     */
    public static class NO_AUTH<T> extends CommandStatus<T> {

        @SuppressWarnings("unchecked")
        public NO_AUTH(NoAuthInfo noAuthInfo) {
            // The cast to T is unchecked and erased, so any T compiles; getNoAuthInfo casts the
            // stored value back to NoAuthInfo, which is what the constructor put in.
            super((T) noAuthInfo);
        }

        /**
         * Returns null when the status was built with a null NoAuthInfo.
         */
        public NoAuthInfo getNoAuthInfo() {
            return (NoAuthInfo) getData();
        }
    }

    /**
     * Several accounts of one request were refused; one NoAuthInfo per account.
     */
    public static class NO_AUTH_MULTIPLE extends CommandStatus<List<NoAuthInfo>> {

        public NO_AUTH_MULTIPLE(List<NoAuthInfo> noAuthInfos) {
            super(noAuthInfos);
        }

        public List<NoAuthInfo> getNoAuthInfos() {
            List<NoAuthInfo> infos = getData();
            // A null list from the constructor reads back as an empty, unmodifiable list, so
            // callers can loop over the result without a null check.
            return infos != null ? infos : Collections.<NoAuthInfo>emptyList();
        }
    }

    /**
     * The request could not be made because the account has no usable session; authorizing again
     * and repeating the request may help.
     */
    public static class BAD_SESSION<T> extends CommandStatus<T> {

        @SuppressWarnings("unchecked")
        public BAD_SESSION(NoAuthInfo noAuthInfo) {
            // Same unchecked cast as NO_AUTH; both store a NoAuthInfo, so only the class tells a
            // bad session apart from a refused one.
            super((T) noAuthInfo);
        }

        public NoAuthInfo getNoAuthInfo() {
            return (NoAuthInfo) getData();
        }
    }

    /**
     * The user cancelled the authorization the request needed.
     */
    public static class AUTH_CANCELLED<T> extends CommandStatus<T> {

        public AUTH_CANCELLED() {
            super();
        }

        public AUTH_CANCELLED(T data) {
            super(data);
        }
    }

    /**
     * The login or password was rejected.
     */
    public static class ERROR_INVALID_LOGIN<T> extends CommandStatus<T> {

        /**
         * As with the other generic statuses here, the no-argument form leaves the payload to
         * CommandStatus's own default.
         */
        public ERROR_INVALID_LOGIN() {
            super();
        }

        public ERROR_INVALID_LOGIN(T data) {
            super(data);
        }
    }

    /**
     * Every attempt of the request failed on the connection (or timed out); the data is the
     * exception of the first failed attempt, if there was one.
     */
    public static class ERROR_RETRY_LIMIT_EXCEEDED<T> extends CommandStatus<T> {

        public ERROR_RETRY_LIMIT_EXCEEDED() {
            super();
        }

        public ERROR_RETRY_LIMIT_EXCEEDED(T data) {
            super(data);
        }
    }

    /**
     * The server rejected the request as malformed (status 400); the data is what it said, if
     * anything.
     */
    public static class BAD_REQUEST<T> extends CommandStatus<T> {

        public BAD_REQUEST() {
            super();
        }

        public BAD_REQUEST(T data) {
            super(data);
        }
    }

    /**
     * The folder is password protected and not opened; the data is the folder id.
     */
    public static class FOLDER_ACCESS_DENIED extends CommandStatus<Long> {

        public FOLDER_ACCESS_DENIED(long folderId) {
            // The long is boxed to a Long for CommandStatus<Long>, so the data is never null here.
            super(folderId);
        }
    }

    /**
     * The server sent the request elsewhere; the data is where, if known.
     */
    public static class REDIRECT<T> extends CommandStatus<T> {

        public REDIRECT() {
            super();
        }

        public REDIRECT(T data) {
            super(data);
        }
    }

    /**
     * What the request is about does not exist (any longer) on the server.
     */
    public static class NOT_EXIST<T> extends CommandStatus<T> {

        public NOT_EXIST() {
            super();
        }

        public NOT_EXIST(T data) {
            super(data);
        }
    }
}
