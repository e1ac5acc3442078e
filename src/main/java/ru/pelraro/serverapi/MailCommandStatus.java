/*
 * Groups mail-specific outcomes as nested CommandStatus subclasses, each a marker type whose
 * optional data carries the failing id, message or payload. Most extend ERROR; SWITCH_TO_IMAP and
 * BANNERS_NOT_FOUND extend CommandStatus directly, so checks that look for an ERROR pass them by,
 * and EXPANDED_SIMPLE_ERROR and INVALID_SEND_DATE extend SIMPLE_ERROR. SimpleErrorStatusFactory
 * rebuilds the two errors a message can be stored with from a saved name and data, so a status
 * kept as a name string can be turned back into a status object.
 */
package ru.pelraro.serverapi;

import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.AccountAndIDParams;

/**
 * Outcomes of mail requests that the mail API reports beyond the common statuses. The failures
 * are ERRORs, so generic failure checks catch them too.
 */
public class MailCommandStatus {

    /**
     * No instances: the class only holds the nested types.
     */
    private MailCommandStatus() {
    }

    /**
     * The folder the request was made for does not exist; the data is its id.
     */
    public static class ERROR_FOLDER_NOT_EXIST extends CommandStatus.ERROR<Long> {

        public ERROR_FOLDER_NOT_EXIST(long folderId) {
            // The id is boxed, so the data is always a non-null Long.
            super(Long.valueOf(folderId));
        }
    }

    /**
     * The message is gone from the server; the data is the message id with the account.
     */
    public static class NO_MSG extends CommandStatus.ERROR<AccountAndIDParams<?>> {

        /**
         * The data pairs the message id with its account, so a handler knows which account the
         * missing message belongs to.
         */
        public NO_MSG(AccountAndIDParams<?> messageAndAccount) {
            super(messageAndAccount);
        }
    }

    /**
     * The message was found, but its body could not be given yet; asking again may help.
     */
    public static class NO_BODY extends CommandStatus.ERROR<Object> {

        public NO_BODY() {
            // Carries no data, so the type itself is the whole message.
            super();
        }
    }

    /**
     * The headers of the message could not be given.
     */
    public static class NO_HEADER extends CommandStatus.ERROR<Object> {

        public NO_HEADER() {
            super();
        }
    }

    /**
     * The message the request was about does not exist.
     */
    public static class MESSAGE_NOT_EXIST extends CommandStatus.ERROR<Object> {

        public MESSAGE_NOT_EXIST() {
            super();
        }

        /**
         * The data form lets a caller attach what it knows about the missing message; the
         * no-argument form leaves it out.
         */
        public MESSAGE_NOT_EXIST(Object data) {
            super(data);
        }
    }

    /**
     * The thread id was rejected as invalid; the data is the id.
     */
    public static class INVALID_THREAD extends CommandStatus.ERROR<String> {

        /**
         * INVALID_THREAD and THREAD_NOT_EXIST both carry the thread id; only the type tells a
         * malformed id from a missing thread.
         */
        public INVALID_THREAD(String threadId) {
            super(threadId);
        }
    }

    /**
     * The thread does not exist; the data is its id.
     */
    public static class THREAD_NOT_EXIST extends CommandStatus.ERROR<String> {

        public THREAD_NOT_EXIST(String threadId) {
            super(threadId);
        }
    }

    /**
     * The message is not in the thread it was asked for; the data is the message id.
     */
    public static class MESSAGE_NOT_IN_THREAD extends CommandStatus.ERROR<String> {

        public MESSAGE_NOT_IN_THREAD(String messageId) {
            super(messageId);
        }
    }

    /**
     * A date was outside the range the server accepts.
     */
    public static class ERROR_DATE_RANGE extends CommandStatus.ERROR<Object> {

        public ERROR_DATE_RANGE() {
            super();
        }

        public ERROR_DATE_RANGE(Object data) {
            super(data);
        }
    }

    /**
     * The attachment asked for was not found.
     */
    public static class ERROR_ATTACH_NOT_FOUND extends CommandStatus.ERROR<Object> {

        public ERROR_ATTACH_NOT_FOUND() {
            super();
        }

        public ERROR_ATTACH_NOT_FOUND(Object data) {
            super(data);
        }
    }

    /**
     * The cloud storage of the account has no room left.
     */
    public static class ERROR_CLOUD_IS_FULL extends CommandStatus.ERROR<Object> {

        public ERROR_CLOUD_IS_FULL() {
            super();
        }

        public ERROR_CLOUD_IS_FULL(Object data) {
            super(data);
        }
    }

    /**
     * Too many attempts (of entering a code, for example); the server accepts no more for now.
     */
    public static class ATTEMPTS_EXCEEDED extends CommandStatus.ERROR<Object> {

        public ATTEMPTS_EXCEEDED() {
            super();
        }

        public ATTEMPTS_EXCEEDED(Object data) {
            super(data);
        }
    }

    /**
     * The request succeeded but brought nothing where something was expected.
     */
    public static class EMPTY_RESULT_ERROR extends CommandStatus.ERROR<Object> {

        public EMPTY_RESULT_ERROR() {
            super();
        }
    }

    /**
     * The IMAP access of the account is being switched on and is not ready yet.
     */
    public static class IMAP_ACTIVATION_NOT_READY extends CommandStatus.ERROR<Object> {

        public IMAP_ACTIVATION_NOT_READY() {
            super();
        }

        public IMAP_ACTIVATION_NOT_READY(Object data) {
            super(data);
        }
    }

    /**
     * The account is to be served over IMAP from now on.
     */
    public static class SWITCH_TO_IMAP extends CommandStatus<Object> {

        /**
         * Carries no data; the switch is told by the type alone.
         */
        public SWITCH_TO_IMAP() {
            super();
        }
    }

    /**
     * The ads answer was read, but holds an empty banner list; the data is the configuration read.
     */
    public static class BANNERS_NOT_FOUND<T> extends CommandStatus<T> {

        /**
         * Not an ERROR even though no banners came: the configuration that was read is still
         * handed on as data.
         */
        public BANNERS_NOT_FOUND(T configuration) {
            super(configuration);
        }
    }

    /**
     * The ads answer could not be read; the data is the exception.
     */
    public static class ADS_POST_EXECUTE_ERROR<T> extends CommandStatus.ERROR<T> {

        /**
         * Generic, so the data keeps the exact exception type the reader hit.
         */
        public ADS_POST_EXECUTE_ERROR(T exception) {
            super(exception);
        }
    }

    /**
     * An error message to show, the data, with a longer description of it.
     */
    public static class EXPANDED_SIMPLE_ERROR extends CommandStatus.SIMPLE_ERROR<String> {

        @Nullable
        private final String description;

        public EXPANDED_SIMPLE_ERROR(String message, @Nullable String description) {
            super(message);
            // The message stays the SIMPLE_ERROR data; the description is kept only here and may
            // be null, so readers of getDescription have to allow for null.
            this.description = description;
        }

        @Nullable
        public String getDescription() {
            return description;
        }
    }

    /**
     * The server could not build the quote of the message being sent; the data is its answer.
     */
    public static class FAILED_BACKEND_QUOTE extends CommandStatus.ERROR<Object> {

        public FAILED_BACKEND_QUOTE(Object data) {
            super(data);
        }
    }

    /**
     * The send date of a scheduled message was rejected; the data is the message to show.
     */
    public static class INVALID_SEND_DATE extends CommandStatus.SIMPLE_ERROR<String> {

        public INVALID_SEND_DATE(String message) {
            super(message);
        }
    }

    /**
     * The errors a message can be kept with until it is edited, stored by their name.
     */
    public enum SimpleErrorStatusFactory {
        /**
         * Constant names are the class names of the statuses they build, FAILED_BACKEND_QUOTE
         * building MailCommandStatus.FAILED_BACKEND_QUOTE.
         */
        FAILED_BACKEND_QUOTE {
            @Override
            public CommandStatus<?> getStatus(Object data) {
                // The data is passed through as is, null included.
                return new MailCommandStatus.FAILED_BACKEND_QUOTE(data);
            }
        },
        INVALID_SEND_DATE {
            @Override
            public CommandStatus<?> getStatus(Object data) {
                // String.valueOf turns null data into the text "null" rather than failing.
                return new MailCommandStatus.INVALID_SEND_DATE(String.valueOf(data));
            }
        };

        /**
         * Each constant builds a new status on every call, so statuses are not shared.
         */
        public abstract CommandStatus<?> getStatus(Object data);

        /**
         * The factory stored under the name; null for a null or unknown name.
         */
        @Nullable
        public static SimpleErrorStatusFactory get(@Nullable String id) {
            // A null name returns at once; the loop would give null anyway.
            if (id == null) {
                return null;
            }
            // A linear scan rather than valueOf, so an unknown name gives null instead of an
            // IllegalArgumentException; the match is case-sensitive, so "invalid_send_date" finds
            // nothing.
            for (SimpleErrorStatusFactory factory : values()) {
                if (factory.name().equals(id)) {
                    return factory;
                }
            }
            return null;
        }
    }
}
