/*
 * Groups the error statuses of the authorization and registration requests; each one is a
 * CommandStatus.ERROR, so code that checks for errors treats them as failures, and callers tell
 * them apart by class. The holder is never instantiated.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.auth.request.SendSmsCode;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Outcomes of the authorization and registration requests beyond the common statuses.
 */
public class AuthCommandStatus {

    private AuthCommandStatus() {
    }

    /**
     * A captcha has to be solved first; the data is what the server sent about it.
     */
    public static class CAPTCHA<T> extends CommandStatus.ERROR<T> {

        /**
         * The captcha data travels as the status data.
         */
        public CAPTCHA(T data) {
            super(data);
        }
    }

    /**
     * The login (or phone) is not valid.
     */
    public static class ERROR_INVALID_LOGIN<T> extends CommandStatus.ERROR<T> {

        public ERROR_INVALID_LOGIN() {
            super();
        }

        /**
         * Either form may be used, with or without data.
         */
        public ERROR_INVALID_LOGIN(T data) {
            super(data);
        }
    }

    /**
     * Too many codes were asked for: the error tells the user so, and the result still tells the
     * code size and the wait of the code sent before.
     */
    public static class ERROR_RATE_LIMIT extends CommandStatus.ERROR<SendSmsCode.SendSmsError> {

        /**
         * Kept besides the error, which is the status data, so the caller can still show the code
         * size and the wait.
         */
        private final SendSmsCode.Result result;

        public ERROR_RATE_LIMIT(SendSmsCode.SendSmsError error, SendSmsCode.Result result) {
            super(error);
            this.result = result;
        }

        public SendSmsCode.SendSmsError getError() {
            // The error is the status data itself; this only gives it a typed name.
            return getData();
        }

        public SendSmsCode.Result getResult() {
            return result;
        }
    }
}
