/*
 * Immutable snapshot of one message-send state for progress listeners. It carries the notification
 * type and context, a message count, the login, the notification id, the params id, the sending
 * message id and the send type. Values are set once in the constructor, usually through the
 * Builder. The creation time is stamped at that moment so consumers can tell how old a status is.
 */
package ru.pelraro.logic.content;

import androidx.annotation.Nullable;

import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.sendmessage.NotificationContext;
import ru.pelraro.logic.sendmessage.NotificationType;

public class SendMessageProgressDetachableStatus {
    private final NotificationContext context;
    /**
     * Number of messages involved; the snackbar shows count minus one when the count is above one.
     */
    private final int count;
    private final int notificationId;
    private final String login;
    /**
     * Sent together with sendingMessageId and the notification id when the user asks from the
     * snackbar to edit the message.
     */
    private final long paramsId;
    private final String sendingMessageId;
    private final NotificationType notificationType;
    /**
     * Wall-clock milliseconds at construction. SendingMessageSnackBarUpdater compares it with a
     * delay to decide whether a SENT status is still fresh enough to show.
     */
    private final long creationTime;
    private final SendMessageType sendType;

    public SendMessageProgressDetachableStatus(NotificationContext context, NotificationType notificationType, int count, String login, int notificationId,
                                               long paramsId, String sendingMessageId,
                                               SendMessageType sendType) {
        this.context = context;
        this.notificationType = notificationType;
        this.count = count;
        this.login = login;
        this.notificationId = notificationId;
        this.paramsId = paramsId;
        this.sendingMessageId = sendingMessageId;
        this.sendType = sendType;
        this.creationTime = System.currentTimeMillis();
    }


    public NotificationType getNotificationType() {
        return notificationType;
    }

    public NotificationContext getNotificationContext() {
        return context;
    }

    public int getCount() {
        return count;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getLogin() {
        return login;
    }

    public long getParamsId() {
        return paramsId;
    }

    public String getSendingMessageId() {
        return sendingMessageId;
    }

    public long getCreationTime() {
        return creationTime;
    }

    @Nullable
    public SendMessageType getSendType() {
        return sendType;
    }

    @Override
    public String toString() {
        // Prints only the context and the notification type; the login and the ids are left out.
        return "Status{" +
                "mNotificationContext=" + context +
                ", mCurrentOperationStatus=" + notificationType +
                '}';
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable builder; fields that are never set stay null or 0 and are passed to the constructor
     * as they are.
     */
    public static class Builder {
        private NotificationContext context;
        private NotificationType notificationType;
        private int count;
        private int notificationId;
        private String login;
        private long paramsId;
        private String sendingMessageId;
        private SendMessageType sendType;

        public Builder setContext(NotificationContext context) {
            this.context = context;
            return this;
        }

        public Builder setNotificationType(NotificationType notificationType) {
            this.notificationType = notificationType;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setLogin(String login) {
            this.login = login;
            return this;
        }

        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public Builder setParamsId(long paramsId) {
            this.paramsId = paramsId;
            return this;
        }

        public Builder setSendingMessageId(String sendingMessageId) {
            this.sendingMessageId = sendingMessageId;
            return this;
        }

        public Builder setSendType(SendMessageType sendType) {
            this.sendType = sendType;
            return this;
        }

        /**
         * The creation time comes from this call, not from when the builder was made, so a builder
         * that is kept around gives a fresh timestamp.
         */
        public SendMessageProgressDetachableStatus build() {
            return new SendMessageProgressDetachableStatus(context, notificationType, count, login, notificationId, paramsId, sendingMessageId, sendType);
        }
    }
}
