/*
 * Turns a CommandStatus into a short label string, or null when a generator does not recognise it.
 * Most generators compare the exact runtime class of the status with a list of class and label
 * pairs, where the label defaults to the class's simple name, so several status classes can share
 * one label. Errors with a status code are split further by the hundreds digit of the code into
 * 30x, 40x, 50x and other buckets. A null status gives null from every generator except Null,
 * which labels it "NULL".
 */
package ru.pelraro.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.CommandStatus;

public abstract class CommandStatusMessageGenerator {

    /**
     * Returns the label for a status this generator recognises and null for any other status.
     */
    public abstract String generate(@Nullable CommandStatus<?> status);

    public static class Ok extends ClassEquals {
        public Ok() {
            // Matches only the exact class CommandStatus.OK and labels it with its simple name;
            // the other single-class generators here work the same way.
            super(new ClassAndMeta(CommandStatus.OK.class));
        }
    }

    public static class ErrorInvalidLogin extends ClassEquals {
        public ErrorInvalidLogin() {
            super(new ClassAndMeta(NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED.class));
        }
    }

    public static class NotExecuted extends ClassEquals {
        public NotExecuted() {
            // CANCELLED is given the NOT_EXECUTED label, so both statuses produce the same string.
            super(new ClassAndMeta(CommandStatus.NOT_EXECUTED.class), new ClassAndMeta(CommandStatus.CANCELLED.class, CommandStatus.NOT_EXECUTED.class.getSimpleName()));
        }
    }

    public static class ErrorRetryLimitExceeded extends ClassEquals {
        public ErrorRetryLimitExceeded() {
            super(new ClassAndMeta(NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED.class));
        }
    }

    public static class BadSession extends ClassEquals {
        public BadSession() {
            super(new ClassAndMeta(NetworkCommandStatus.BAD_SESSION.class));
        }
    }

    public static class NoAuth extends ClassEquals {
        public NoAuth() {
            // NO_AUTH_MULTIPLE shares the NO_AUTH label in the same way.
            super(new ClassAndMeta(NetworkCommandStatus.NO_AUTH.class), new ClassAndMeta(NetworkCommandStatus.NO_AUTH_MULTIPLE.class, NetworkCommandStatus.NO_AUTH.class.getSimpleName()));
        }
    }

    public static class AuthCancelled extends ClassEquals {
        public AuthCancelled() {
            super(new ClassAndMeta(NetworkCommandStatus.AUTH_CANCELLED.class));
        }
    }

    public static class SimpleError extends ClassEquals {
        public SimpleError() {
            super(new ClassAndMeta(CommandStatus.SIMPLE_ERROR.class));
        }
    }

    public static class Error extends ClassEquals {
        public Error() {
            super(new ClassAndMeta(CommandStatus.ERROR.class));
        }
    }

    public static class NotModified extends ClassEquals {
        public NotModified() {
            super(new ClassAndMeta(CommandStatus.NOT_MODIFIED.class));
        }
    }

    public static class ErrorBadRequest extends ClassEquals {
        public ErrorBadRequest() {
            super(new ClassAndMeta(NetworkCommandStatus.BAD_REQUEST.class));
        }
    }

    public static class Null extends CommandStatusMessageGenerator {
        @Override
        public String generate(@Nullable CommandStatus<?> status) {
            // The class-based generators return null for a null status, so this one handles that
            // case on its own; any non-null status gives null here.
            return status == null ? "NULL" : null;
        }
    }

    /**
     * Checks the status's runtime class with Class.equals, so a subclass of a listed class does
     * not match. The pairs are tried in the order given and the first match wins.
     */
    public abstract static class ClassEquals extends CommandStatusMessageGenerator {
        private final ClassAndMeta[] classAndMetas;

        protected ClassEquals(ClassAndMeta... classAndMetas) {
            this.classAndMetas = classAndMetas;
        }

        @Override
        @Nullable
        public String generate(@Nullable CommandStatus<?> status) {
            String message = null;
            // A null status skips the lookup and gives a null message.
            if (status != null) {
                ClassAndMeta meta = findMeta(status);
                // A pair that is found can still carry a null label; StatusCodeEquals uses this to
                // report that nothing matched.
                if (meta != null) {
                    message = meta.meta;
                }
            }
            return message;
        }

        @Nullable
        protected ClassAndMeta findMeta(@NonNull CommandStatus<?> status) {
            for (ClassAndMeta classAndMeta : classAndMetas) {
                if (classAndMeta.type.equals(status.getClass())) {
                    return classAndMeta;
                }
            }
            return null;
        }


        /**
         * Pairs a status class with its label. The one-argument constructor uses the class's
         * simple name, e.g. CommandStatus.OK.class gives "OK".
         */
        public static final class ClassAndMeta {
            private final Class<?> type;
            private final String meta;

            public ClassAndMeta(Class<?> type) {
                this.type = type;
                this.meta = type.getSimpleName();
            }

            public ClassAndMeta(Class<?> type, String meta) {
                this.type = type;
                this.meta = meta;
            }

            public String getMeta() {
                return meta;
            }
        }
    }

    /**
     * Limits matching to ERROR_WITH_STATUS_CODE and lets subclasses choose the label from the
     * numeric code.
     */
    public abstract static class StatusCodeEquals extends CommandStatusMessageGenerator.ClassEquals {
        public StatusCodeEquals() {
            super(new ClassAndMeta(CommandStatus.ERROR_WITH_STATUS_CODE.class));
        }

        @Nullable
        @Override
        protected ClassAndMeta findMeta(@NonNull CommandStatus<?> status) {
            // A status of any other class gets a placeholder with a null label, so generate
            // returns null. Only an exact ERROR_WITH_STATUS_CODE reaches findStatusCodeMeta, and
            // the cast depends on that match.
            return super.findMeta(status) == null
                    ? new ClassAndMeta(CommandStatus.ERROR_WITH_STATUS_CODE.class, null)
                    : findStatusCodeMeta((CommandStatus.ERROR_WITH_STATUS_CODE) status);
        }

        protected abstract ClassAndMeta findStatusCodeMeta(CommandStatus.ERROR_WITH_STATUS_CODE status);
    }

    public abstract static class ExpandedStatusCode extends StatusCodeEquals {

        @Override
        protected ClassAndMeta findStatusCodeMeta(CommandStatus.ERROR_WITH_STATUS_CODE status) {
            // Integer division keeps the hundreds digit, e.g. 404 / 100 = 4 matches a prefix of 4,
            // while 1404 gives 14 and matches none. A null return makes generate give null.
            return status.getStatusCode().intValue() / 100 == getStatusCodePrefix() ? new ClassAndMeta(CommandStatus.ERROR_WITH_STATUS_CODE.class, getMetaName()) : null;
        }

        protected abstract int getStatusCodePrefix();

        protected abstract String getMetaName();
    }

    public static class Redirect extends ExpandedStatusCode {
        @Override
        protected int getStatusCodePrefix() {
            return 3;
        }

        @Override
        protected String getMetaName() {
            return "ERROR_WITH_STATUS_CODE_30x";
        }
    }

    public static class InternalServerError extends ExpandedStatusCode {
        @Override
        protected int getStatusCodePrefix() {
            return 5;
        }

        @Override
        protected String getMetaName() {
            return "ERROR_WITH_STATUS_CODE_50x";
        }
    }

    public static class BadRequest extends ExpandedStatusCode {
        @Override
        protected int getStatusCodePrefix() {
            return 4;
        }

        @Override
        protected String getMetaName() {
            return "ERROR_WITH_STATUS_CODE_40x";
        }
    }

    public static class ErrorWithStatusCodeOther extends StatusCodeEquals {
        private final BadRequest badRequest = new BadRequest();
        private final InternalServerError internalServerError = new InternalServerError();
        private final Redirect redirect = new Redirect();

        @Override
        protected ClassAndMeta findStatusCodeMeta(CommandStatus.ERROR_WITH_STATUS_CODE status) {
            // Labels a code as OTHER only when none of the 40x, 50x and 30x generators labels it.
            // For example 200 gives 2 and lands here, while 302 is taken by Redirect and gets null
            // here.
            return (badRequest.generate((CommandStatus) status) == null && internalServerError.generate((CommandStatus) status) == null &&
                    redirect.generate((CommandStatus) status) == null) ?
                    new ClassAndMeta(CommandStatus.ERROR_WITH_STATUS_CODE.class, "ERROR_WITH_STATUS_CODE_OTHER") : null;
        }
    }
}
