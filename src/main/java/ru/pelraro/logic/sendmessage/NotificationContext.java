/*
 * Holds an immutable set of options that callers build through NotificationContextBuilder and pass
 * to NotificationType.buildNotification. The per-type builders read the flags to choose titles,
 * tap targets and buttons. The sending builder also reads the progress values and the optional
 * builder. Unset fields default to false, 0 or null.
 */
package ru.pelraro.logic.sendmessage;

import androidx.core.app.NotificationCompat;

public class NotificationContext {

    private final boolean draft;
    private final boolean noAuth;
    private final boolean editable;
    private final boolean retryable;
    private final int progressMax;
    private final int progress;
    private final String subText;
    /**
     * Stored by reference, so the sending builder calls its setters on the same
     * NotificationCompat.Builder the caller supplied.
     */
    private final NotificationCompat.Builder builder;

    NotificationContext(NotificationContextBuilder builder) {
        this.draft = builder.draft;
        this.noAuth = builder.noAuth;
        this.editable = builder.editable;
        this.retryable = builder.retryable;
        this.progressMax = builder.progressMax;
        this.progress = builder.progress;
        this.subText = builder.subText;
        this.builder = builder.builder;
    }

    /**
     * Gives all flags false, progress 0 of 0, and no subText or builder; for the sending type this
     * yields an indeterminate bar.
     */
    public static NotificationContext createDefault() {
        return builder().build();
    }

    public static NotificationContextBuilder builder() {
        return new NotificationContextBuilder();
    }

    public boolean isDraft() {
        return draft;
    }

    public boolean isNoAuth() {
        return noAuth;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public int getProgressMax() {
        return progressMax;
    }

    public int getProgress() {
        return progress;
    }

    public String getSubText() {
        return subText;
    }

    public NotificationCompat.Builder getBuilder() {
        return builder;
    }

    /**
     * A mutable fluent builder: each setter returns this, and build copies the current values into
     * a new NotificationContext, so one builder can produce several contexts.
     */
    public static class NotificationContextBuilder {
        private boolean draft;
        private boolean noAuth;
        private boolean editable;
        private boolean retryable;
        private int progressMax;
        private int progress;
        private String subText;
        private NotificationCompat.Builder builder;

        public NotificationContextBuilder setDraft(boolean draft) {
            this.draft = draft;
            return this;
        }

        public NotificationContextBuilder setNoAuth(boolean noAuth) {
            this.noAuth = noAuth;
            return this;
        }

        /**
         * Takes no argument, so editability can only be switched on and never cleared on a given
         * builder.
         */
        public NotificationContextBuilder setEditable() {
            this.editable = true;
            return this;
        }

        public NotificationContextBuilder setRetryable(boolean retryable) {
            this.retryable = retryable;
            return this;
        }

        public NotificationContextBuilder setProgressMax(int progressMax) {
            this.progressMax = progressMax;
            return this;
        }

        public NotificationContextBuilder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public NotificationContextBuilder setSubText(String subText) {
            this.subText = subText;
            return this;
        }

        /**
         * Supplying a builder makes the sending notification reuse it and skip adding the base
         * actions.
         */
        public NotificationContextBuilder setBuilder(NotificationCompat.Builder builder) {
            this.builder = builder;
            return this;
        }

        public NotificationContext build() {
            return new NotificationContext(this);
        }

    }
}
